/*
 * Shows the news list for one manager assigned directly to mMgr, switching to a picture grid for
 * picture-type managers and using the inherited list setup for every other type.
 */
package com.velvono.base.fragment.strategy;

import com.velvono.abs.news.NewsMgr;
import com.velvono.base.fragment.BaseNewsFavFragment;
import com.velvono.base.ui.MultiNewsListView;
import com.velvono.common.R;

public class NewsListFragment extends BaseNewsFavFragment {

    /**
     * Assigned by PlaceholderFragment.newInstance right after construction.
     */
    public NewsMgr mMgr;


    @Override
    protected NewsMgr getNewsMgr(String key) {
        // The key is ignored; every lookup returns the assigned manager.
        return mMgr;
    }

    @Override
    protected void initDataList() {
        if (mMgr == null) {
            return;
        }
        // picture news are shown as a two-column grid
        if (mMgr.mNewsType == NewsMgr.TYPE_PICTURE) {
            mStrategyList = (MultiNewsListView) findDataList(R.id.list_strategy);
            mStrategyList.initPictureView(0, getActivity(), null);
            mStrategyList.setNumColumns(2);
            mStrategyList.setLoadingView(getLoadingView());

        } else {
            super.initDataList();
        }
    }
}
