/*
 * Shows version-change notes in a two-tab pager. The first tab covers heroes and the second items.
 * Each tab is a DocFragment whose text is the new-content hint from Person or Item, joined by an
 * HTML line break to a description that DataParse reads for the key "log_change" or
 * "log_change_item".
 */
package com.velvono.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvono.base.fragment.strategy.MainViewPagerFragment;
import com.velvono.international.R;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Item;
import com.velvono.pvp.data.Person;

public class VersionChangeFragment extends MainViewPagerFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Titles are set here, before onActivityCreated calls initViews, which needs them to build
        // the tabs.
        setFragmentsTitles(new String[]{"英雄", "装备"});
        return inflater.inflate(R.layout.base_viewpager_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    protected Fragment getFragment(int position) {
        // Only positions 0 and 1 get a page; any other position returns null.
        DocFragment result = null;
        if (position == 0) {
            result = new DocFragment();
            result.mText = Person.getNewHint() + "<br>" + DataParse.getVersionDes(mThis, "log_change");
        }
        if (position == 1) {
            result = new DocFragment();
            result.mText = Item.getNewHint() + "<br>" + DataParse.getVersionDes(mThis, "log_change_item");
        }
        return result;
    }
}
