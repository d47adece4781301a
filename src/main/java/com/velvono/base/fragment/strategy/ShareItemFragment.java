/*
 * Shares an item guide. init stores the activity, manager, button text and the title and count
 * arrays. selectPerson opens the person picker with the item request code, and onSelectDone
 * resolves the picked key through the manager given to selectPerson and opens the publish screen
 * for that person. The share title is the person's name followed by an item-strategy string.
 */
package com.velvono.base.fragment.strategy;

import android.app.Activity;
import android.content.Intent;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.base.fragment.UMShareFragment;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.ItemPublishActivity;
import com.velvono.common.wallpapers.ItemSelectActivity;

/**
 * 分享物品
 */
public class ShareItemFragment extends UMShareFragment {


    @Override
    public void init(Activity act, AbsPersonMgr mgr, String[] titles, int[] counts) {
        mMgr = mgr;
        btnText = AbsPersonMgr.TXT_SHARE_ITEM;
        mSelectTitles = titles;
        mSelectCounts = counts;
        mActivity = act;
    }

    @Override
    public ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson p) {
        return new ItemPublishActivity.GlobeUMInfo(mMgr.getUMKey(p), p.mName + Utils.s(getContext(), R.string.item_strategy));
    }

    public void selectPerson(AbsPersonMgr mgr) {
        // Kept for onSelectDone, so selectPerson has to run first.
        mSelectMgr = mgr;
        ItemSelectActivity.view(mActivity, mgr, REQUEST_PICK_PERSON_FOR_ITEM);
    }

    public void onSelectDone(Activity act, Intent data, int requestCode) {
        // Results without data or with another request code are ignored; act is not used.
        if (data == null || requestCode != REQUEST_PICK_PERSON_FOR_ITEM) {
            return;
        }
        String key = data.getStringExtra("key");
        AbsPerson p = mSelectMgr.getByKey(key);
        viewPublishActivity(p);
    }

    @Override
    public String getUMKey() {
        return mMgr.getGlobeShareKey();
    }
}
