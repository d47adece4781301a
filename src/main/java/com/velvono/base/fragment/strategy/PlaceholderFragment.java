package com.velvono.base.fragment.strategy;

import android.support.v4.app.Fragment;

import com.velvono.abs.news.NewsMgr;
import com.velvono.common.video.VideoControl;

/**
 * Creates the page fragment for a news manager.
 */
public class PlaceholderFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_info";

    int mSectionNumber = -1;

    public static Fragment newInstance(NewsMgr mgr) {
        Fragment fragment = null;
        // type 2 is a video list, everything else a news list
        if (mgr.mNewsType == NewsMgr.TYPE_VIDEO) {
            // Video pages are keyed by the parser name, so mNewsParse must be set for type 2
            // managers.
            fragment = VideoControl.createVideoListFragment(mgr.mNewsParse.mName);
        } else {
            NewsListFragment frag = new NewsListFragment();
            fragment = frag;
            frag.mMgr = mgr;
        }
        return fragment;
    }
}
