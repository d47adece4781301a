/*
 * Serves pages from a caller-supplied fragment list by position, instead of building news pages;
 * the page titles still come from the manager list.
 */
package com.velvono.base.fragment.strategy;

import android.support.v4.app.Fragment;

import java.util.Vector;

/**
 * 专门针对主界面的Frgmaent
 */
public class MainViewPagerFragment extends BaseMainViewPagerFragment {
    private Vector<Fragment> fragments;

    public void setFragments(Vector fragments) {
        this.fragments = fragments;
    }

    @Override
    protected Fragment getFragment(int position) {
        return fragments.get(position);
    }


}
