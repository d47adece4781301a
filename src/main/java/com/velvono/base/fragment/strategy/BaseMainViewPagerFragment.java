/*
 * Builds one placeholder news manager per given title and installs that list as the source of the
 * pager's pages.
 */
package com.velvono.base.fragment.strategy;

import com.velvono.abs.news.NewsMgr;

import java.util.Vector;

/**
 * 专门针对主界面的Frgmaent
 */
public class BaseMainViewPagerFragment extends BaseNewsMgrViewPagerFragment {

    public void setFragmentsTitles(String[] titles) {
        Vector<NewsMgr> newsMgrVec = createTitleNewsMgr(titles);
        setNewsMgr(newsMgrVec);
    }
}
