/*
 * Opens the team-up publish screen without choosing a person. viewPublishActivity ignores its
 * argument, builds a JSON with a title read by UMengUtil.loadUmConfigure for find_friend_title,
 * and passes share info for a fixed Person. Posts always go under the fixed friend-share key,
 * whatever manager init received.
 */
package com.velvono.base.fragment.strategy;

import android.app.Activity;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.abs.data.Person;
import com.velvono.base.fragment.UMShareFragment;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.wallpapers.ItemPublishActivity;

import org.json.JSONObject;

/**
 * 分享开黑
 */
public class SharePlayWithFragment extends UMShareFragment {

    @Override
    public void init(Activity act, AbsPersonMgr mgr, String[] titles, int[] counts) {
        mMgr = mgr;
        btnText = "开黑";
        mSelectTitles = titles;
        mSelectCounts = counts;
        mActivity = act;
    }

    @Override
    public ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson p) {
        // Empty share key, with the person's name as the title.
        return new ItemPublishActivity.GlobeUMInfo("", p.mName);
    }


    @Override
    public void viewPublishActivity(AbsPerson p) {
        JSONObject jobj = new JSONObject();
        JsonUtils.replace(jobj, "title", UMengUtil.loadUmConfigure(getActivity().getApplicationContext(), "find_friend_title", "经常组队玩的加我吧"));
        // The person argument p is not used; the fixed Person supplies the share title.
        ItemPublishActivity.view(mActivity, mMgr, getGlobeInfo(new Person("开黑")), getUMKey(), mSelectCounts, mSelectTitles, mHandler, jobj.toString());
    }

    @Override
    public String getUMKey() {
        return AbsPersonMgr.GLOBE_SHARE_FRIEND;
    }
}
