/*
 * Hosts a ViewPager linked to a tab indicator, leaving subclasses to supply the adapter and each
 * page fragment. Pages are created once per position and kept in a map until refresh or
 * clearCachedFragment drops it. initViews must run after the layout is inflated: it finds the
 * indicator, then the pager, attaches the adapter and applies the offscreen limit and any
 * requested start page. Page selection updates the indicator and calls onFragmentSelect.
 */
package com.velvono.base.fragment.strategy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvono.abs.AbsFragment;
import com.velvono.common.R;
import com.velvono.common.utils.MLOG;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;

/**
 * 这是一个ViewPagerFragemnt
 */
public abstract class BaseViewPagerFragment extends AbsFragment {
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    protected FragmentPagerAdapter mSectionsPagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    protected ViewPager mViewPager;
    /**
     * Tab strip bound to mViewPager; it must exist before initViewPager and refresh use it.
     */
    protected TabPageIndicator mIndicator;


    //setOnPageChangeListener
    private Fragment mCurrentFragment;
    /**
     * Start page applied once in initViewPager, only when above 0 and below the page count;
     * example: 3 with 5 pages opens page 3, then it is reset to 0. The default -1 leaves page 0.
     */
    public int mCurrnetItem = -1;
    /**
     * Must be set before initViews; ViewPager raises values below 1 to 1.
     */
    public int mOffscreenPageLimit = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_viewpager_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }


    @Override
    protected void initViews() {
        // The indicator is looked up before initViewPager because that method binds it to the
        // pager.
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        initViewPager();
    }


    protected void reInitView() {
        // Nothing to refresh until initViews has created the pager.
        if (mViewPager == null) {
            return;
        }
        refresh();
    }

    public void refresh() {
        // Cached pages are dropped first so getItem builds new fragments for the changed data.
        clearCachedFragment();
        getPagerAdapter().notifyDataSetChanged();
        // Rebinding the indicator lets it pick up the new page count and titles.
        mIndicator.setViewPager(mViewPager);
        mIndicator.notifyDataSetChanged();
        // After any refresh the pager returns to the first page.
        setCurrentItem(0);
    }

    public void setCurrentItem(int index) {
        if (mViewPager == null) {
            return;
        }
        // The true argument scrolls to the page with animation.
        mViewPager.setCurrentItem(index, true);
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOffscreenPageLimit(mOffscreenPageLimit);
        FragmentPagerAdapter pagerAdapter = getPagerAdapter();
        // The adapter is attached before the indicator is bound, since the indicator reads its
        // pages from the pager's adapter.
        mViewPager.setAdapter(pagerAdapter);
        mIndicator.setViewPager(mViewPager);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the cached fragment so the selected page matches the one the adapter
                // returned.
                mCurrentFragment = getFragmentFromMap(position);
                mIndicator.setCurrentItem(position);
                onFragmentSelect(position, mCurrentFragment);
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The start page is applied only after the adapter is set, so its count is known.
        if (mCurrnetItem > 0 && mCurrnetItem < mViewPager.getAdapter().getCount()) {
            setCurrentItem(mCurrnetItem);
            mCurrnetItem = 0;
        }
    }

    /**
     * Hook for subclasses on page selection; the default only logs, and frag is null when
     * getFragment returned null.
     */
    protected void onFragmentSelect(int index, Fragment frag) {
        String msg = "" + index;
        if (frag != null) {
            msg += " " + frag.getClass().getSimpleName();
        }
        Log.i("FilterFragment", "onFragmentSelect" + msg);
    }

    /**
     * Fragment不能被复用，会出现bug
     */
    protected abstract Fragment getFragment(int position);

    /**
     * Called from both initViewPager and refresh, so it should return the same adapter each time.
     */
    protected abstract FragmentPagerAdapter getPagerAdapter();

    /**
     * Position-to-fragment cache; null stands for empty and is created on the first lookup.
     */
    private HashMap<Integer, Fragment> mFragmentMap;

    /**
     * 手动清空缓存的Fragment
     */
    public void clearCachedFragment() {
        // Dropping the whole map means the next lookup starts a new one.
        mFragmentMap = null;
    }

    /**
     * Returns the cached fragment for pos or creates it with getFragment and caches it; example:
     * the first call for pos 2 creates the map and calls getFragment(2), a later call returns that
     * same fragment. A null result is cached too, since containsKey then reports it.
     */
    public Fragment getFragmentFromMap(int pos) {
        onGetFragMent(getClass(), "" + pos);
        if (mFragmentMap == null || !mFragmentMap.containsKey(pos)) {
            if (mFragmentMap == null) {
                mFragmentMap = new HashMap<Integer, Fragment>();
            }
            Fragment frag = getFragment(pos);
            mFragmentMap.put(pos, frag);
            return frag;
        }

        return mFragmentMap.get(pos);
    }

    private void onGetFragMent(Class clazz, String msg) {
        // Logs each lookup under the concrete subclass's name.
        MLOG.i(clazz.getName(), "getFragment" + msg);
    }
}
