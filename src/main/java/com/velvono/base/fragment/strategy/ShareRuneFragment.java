/*
 * Picks a person for a rune setup. selectPerson opens the picker with the rune request code;
 * onSelectDone resolves the picked key through that manager and, when the static mRunnable is set,
 * hands it the person's key in a Bundle under "key" instead of opening the publish screen.
 * viewPublishActivity sets this fragment's topic key on the manager before the shared publish
 * flow.
 */
package com.velvono.base.fragment.strategy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.base.fragment.UMShareFragment;
import com.velvono.common.utils.RunnableBundle;
import com.velvono.common.wallpapers.ItemPublishActivity;
import com.velvono.common.wallpapers.ItemSelectActivity;

/**
 * 这是分享符文搭配的Fragment
 */
public class ShareRuneFragment extends UMShareFragment {
    /**
     * Private and never reassigned, so the topic key set on the manager is always empty.
     */
    private String mTopicKey = "";
    /**
     * Static, so one callback is shared by every instance and stays set after a fragment is gone.
     */
    public static RunnableBundle mRunnable;

    @Override
    public void init(Activity act, AbsPersonMgr mgr, String[] titles, int[] counts) {
        mMgr = mgr;
        btnText = "符文搭配";
        mSelectTitles = titles;
        mSelectCounts = counts;
        mActivity = act;
    }

    @Override
    public ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson p) {
        return new ItemPublishActivity.GlobeUMInfo(mMgr.getUMKey(p), p.mName);
    }

    /**
     * Replaces the titles and counts passed to the publish screen after init.
     */
    public void setTitleInfo(String[] titles, int[] counts) {
        mSelectTitles = titles;
        mSelectCounts = counts;
    }

    @Override
    public void viewPublishActivity(AbsPerson p) {
        mMgr.setTopicKey(mTopicKey);
        super.viewPublishActivity(p);
    }

    public void onSelectDone(Activity act, Intent data, int requestCode) {
        if (data == null || requestCode != REQUEST_PICK_PERSON_FOR_RUNE) {
            return;
        }
        String key = data.getStringExtra("key");
        // The picking manager must return an AbsPersonInfo for this key, or the cast fails.
        AbsPersonInfo p = (AbsPersonInfo) mSelectMgr.getByKey(key);

        // Without a callback the selection has no effect.
        if (mRunnable != null) {
            Bundle b = new Bundle();
            b.putString("key", p.mKey);
            mRunnable.run(b);
        }
    }

    public void selectPerson(AbsPersonMgr mgr) {
        mSelectMgr = mgr;
        ItemSelectActivity.view(mActivity, mgr, REQUEST_PICK_PERSON_FOR_RUNE);
    }

    @Override
    public String getUMKey() {
        return mMgr.getGlobeShareKey();
    }
}
