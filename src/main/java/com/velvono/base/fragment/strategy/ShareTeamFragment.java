/*
 * Creates a team post. init reads the team topic key from Configure and the button text from
 * resources, and viewPublishActivity hands that key to the manager before the shared publish flow
 * runs. Share info uses an empty key with the person's name as the title, and posts go under the
 * manager's shared key.
 */
package com.velvono.base.fragment.strategy;

import android.app.Activity;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.base.fragment.UMShareFragment;
import com.velvono.common.R;
import com.velvono.common.utils.Configure;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.ItemPublishActivity;

/**
 * 分享团队
 */
public class ShareTeamFragment extends UMShareFragment {
    private String mTopicKey = "";

    @Override
    public void init(Activity act, AbsPersonMgr mgr, String[] titles, int[] counts) {
        mMgr = mgr;
        // Read once here; a changed stored team key is only seen after init runs again.
        mTopicKey = Configure.getTeamKey(act);
        btnText = Utils.s(act, R.string.team_create);
        mSelectTitles = titles;
        mSelectCounts = counts;
        mActivity = act;
    }

    @Override
    public ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson p) {
        return new ItemPublishActivity.GlobeUMInfo("", p.mName);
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
        // The topic key read at init is set on the manager before the shared publish flow runs.
        mMgr.setTopicKey(mTopicKey);
        super.viewPublishActivity(p);
    }

    @Override
    public String getUMKey() {
        return mMgr.getGlobeShareKey();
    }
}
