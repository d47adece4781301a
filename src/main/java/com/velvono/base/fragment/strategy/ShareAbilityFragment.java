/*
 * Shares a skill guide. init stores the activity, manager, button text and the title and count
 * arrays. selectPerson opens the person picker with this fragment's request code, and onSelectDone
 * looks up the picked person, offers that person's skills for picking on the manager and opens the
 * publish screen. The share key and title come from the manager, with a skill-strategy string
 * added to the person's name.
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
 * 这是分享能力的Fragment
 */
public class ShareAbilityFragment extends UMShareFragment {

    @Override
    public void init(Activity act, AbsPersonMgr mgr, String[] titles, int[] counts) {
        mMgr = mgr;
        btnText = AbsPersonMgr.TXT_SHARE_SKILL;
        mSelectTitles = titles;
        mSelectCounts = counts;
        mActivity = act;
    }

    @Override
    public ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson p) {
        return new ItemPublishActivity.GlobeUMInfo(mMgr.getUMKey(p), p.mName + Utils.s(getContext(), R.string.skill_strategy));
    }

    public void selectPerson(AbsPersonMgr mgr) {
        // Remembers which manager the picker shows, so onSelectDone can resolve the returned key;
        // selectPerson must run before onSelectDone.
        mSelectMgr = mgr;
        ItemSelectActivity.view(mActivity, mgr, REQUEST_PICK_PERSON_FOR_SKILL);
    }

    public void onSelectDone(Activity act, Intent data, int requestCode) {
        // Results without data or with another request code are ignored; act is not used.
        if (data == null || requestCode != REQUEST_PICK_PERSON_FOR_SKILL) {
            return;
        }
        String key = data.getStringExtra("key");
        AbsPerson p = mSelectMgr.getByKey(key);
        // The picked person's skills are set as selectable before the publish screen opens.
        mMgr.setSelectable(p.getSkillToPick());
        viewPublishActivity(p);
    }

    @Override
    public String getUMKey() {
        return mMgr.getGlobeShareKey();
    }
}
