/*
 * Drives the pager from a list of news managers, one page per manager, and optionally from several
 * named groups of such lists shown as title buttons. initTitles picks the first group's list and
 * wires the buttons; clicking one swaps in that group's list and calls refresh, which drops cached
 * pages and returns to page 0. The adapter reads the current list for page count, titles and item
 * ids, and pages are built through PlaceholderFragment. Groups must be added before the views are
 * initialised or reInitView is called for them to show.
 */
package com.velvono.base.fragment.strategy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.abs.news.NewsMgr;
import com.velvono.common.R;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.Utils;

import java.util.Vector;

/**
 * 这是一个ViewPagerFragemnt
 */
public class BaseNewsMgrViewPagerFragment extends BaseViewPagerFragment {
    /**
     * Manager list currently backing the adapter; it must be set, by setNewsMgr or by initTitles
     * from a group, before the pager asks the adapter for its count.
     */
    private Vector<NewsMgr> mNewsMgr;
    /**
     * Bar of TextView title buttons, one per group, found in the inflated layout.
     */
    private ViewGroup mContainTitles;


    /**
     * Named manager lists in insertion order; index 0 is the group shown first.
     */
    Vector<GroupInfo> mGroupInfos = new Vector<GroupInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain the title bar, indicator and pager ids looked up here
        // and in the base class.
        return inflater.inflate(R.layout.base_viewpager_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The base onActivityCreated also calls initViews, so the titles and pager are set up
        // again by this call.
        initViews();
    }


    @Override
    protected void initViews() {
        // Titles run first so mNewsMgr holds the first group's list before the base class attaches
        // the adapter and reads its count.
        initTitles();
        super.initViews();
    }

    @Override
    protected FragmentPagerAdapter getPagerAdapter() {
        if (mSectionsPagerAdapter == null) {
            // One adapter is created lazily and reused, so refresh notifies the same instance the
            // pager holds.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        }
        return mSectionsPagerAdapter;
    }

    @Override
    protected void reInitView() {
        // Before initViews has run there is no pager to update.
        if (mViewPager == null) {
            return;
        }
        initTitles();
        refresh();
    }

    @Override
    protected Fragment getFragment(int position) {
        // Builds a fresh page for the manager at that position; the base class caches the result
        // per position.
        return PlaceholderFragment.newInstance(mNewsMgr.get(position));
    }

    public void addGroup(Vector<NewsMgr> newsMgr, String name) {
        // Only takes effect on the next initTitles, run from initViews or reInitView.
        mGroupInfos.add(new GroupInfo(newsMgr, name));
    }

    private void initTitles() {
        mContainTitles = (ViewGroup) findViewById(R.id.contain_title);
        // With no groups the list set through setNewsMgr is kept and the title bar is left as it
        // is.
        if (mGroupInfos.size() == 0) {
            return;
        }
        mNewsMgr = mGroupInfos.get(0).mMgrs;
        // The title bar is made visible only when there is more than one group to choose from.
        if (mGroupInfos.size() > 1) {
            Utils.setGone(mContainTitles, false);
        }

        int n = mGroupInfos.size();
        // Every child of the title bar must be a TextView. Example: 2 groups and 4 children give
        // buttons 0 and 1 titled and shown, buttons 2 and 3 gone, with button 0 disabled to mark
        // it as selected.
        for (int i = 0; i < mContainTitles.getChildCount(); i++) {
            TextView child = (TextView) mContainTitles.getChildAt(i);
            child.setEnabled(true);
            if (i == 0) {
                child.setEnabled(false);
            }

            boolean isGone = i >= n;
            Utils.setGone(child, isGone);

            if (i < n) {//还在范围内
                GroupInfo info = mGroupInfos.get(i);
                child.setText(info.mTitle);
                child.setTag(info);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked button's tag holds its GroupInfo, so the handler needs no
                        // index.
                        mNewsMgr = ((GroupInfo) v.getTag()).mMgrs;

                        // refresh clears the cached pages built for the old list and jumps to page
                        // 0.
                        refresh();
                        for (int i = 0; i < mContainTitles.getChildCount(); i++) {
                            mContainTitles.getChildAt(i).setEnabled(true);
                        }
                        // All buttons are re-enabled first, then only the clicked one is disabled,
                        // leaving exactly one marked as selected.
                        v.setEnabled(false);
                    }
                });
            }
        }
    }

    public void removeGroupInfo() {
        // After this, initTitles returns early and the current manager list stays in place.
        mGroupInfos.removeAllElements();
    }

    /**
     * Sets the manager's type and title and appends it to target.
     */
    protected void addMgr(Vector<NewsMgr> target, NewsMgr mgr, String name, int type) {
        mgr.mNewsType = type;
        target.add(mgr);
        mgr.mTitle = name;
    }

    protected Vector<NewsMgr> createTitleNewsMgr(String[] titles) {
        Vector<NewsMgr> newsMgrVec = new Vector<NewsMgr>();
        // One manager per title in array order; an empty array yields an empty list and so no
        // pages.
        for (int i = 0, n = titles.length; i < n; i++) {
            // Placeholder manager with no formatting; getHtmlFormated returns null.
            NewsMgr news = new NewsMgr() {
                @Override
                public String getHtmlFormated(NewsInfo item) {
                    return null;
                }

                @Override
                public void formatNewsInfo(NewsInfo item) {

                }
            };
            news.mTitle = titles[i];
            addMgr(newsMgrVec, news, titles[i], NewsMgr.TYPE_DOC);
        }
        return newsMgrVec;
    }

    public void setNewsMgr(Vector<NewsMgr> newsMgrVec) {
        // Replaces the list without refreshing; call refresh or reInitView afterwards for the
        // pager to show it.
        mNewsMgr = newsMgrVec;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter names its fragments by item id, so keying on the manager's hash
            // lets a swapped-in group get new pages at the same positions instead of the old ones.
            return mNewsMgr.get(position).hashCode();
        }

        @Override
        public Fragment getItem(int position) {
            // Goes through the base cache so the page-change listener and the adapter see the same
            // fragment for a position.
            return getFragmentFromMap(position);
        }

        @Override
        public int getCount() {
            return mNewsMgr.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mNewsMgr.get(position).mTitle;
        }
    }

    /**
     * Pairs a manager list with the label shown on its title button.
     */
    private class GroupInfo {
        Vector<NewsMgr> mMgrs;
        String mTitle;

        public GroupInfo(Vector<NewsMgr> newsMgr, String title) {
            mMgrs = newsMgr;
            mTitle = title;
        }
    }
}
