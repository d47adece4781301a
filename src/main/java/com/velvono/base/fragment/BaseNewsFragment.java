/*
 * News list tab on the filter framework: each filter choice gets a news source from the subclass
 * and reloads the list, and a search opens a result screen for the typed text.
 */
package com.velvono.base.fragment;

import android.os.Bundle;

import com.velvono.abs.news.NewsMgr;
import com.velvono.abs.news.NewsToutiao;
import com.velvono.base.activity.NewsListActivity;
import com.velvono.base.ui.MultiNewsListView;
import com.velvono.common.R;
import com.velvono.common.utils.RunnableBundle;

public abstract class BaseNewsFragment extends FilterFragment {
	protected MultiNewsListView mStrategyList;

	@Override
	protected String getTitle(String titleKey, String filterKey) {
		return "";
	}

	@Override
	protected void showDatas(String filter) {
		showLoading(true);
		// The manager is swapped before reload, so the list loads from the source matching the new
		// filter.
		mStrategyList.mNewsMgr = getNewsMgr(filter);
		mStrategyList.reload("");
	}

	@Override
	protected void initDataList() {
		mStrategyList = (MultiNewsListView) findDataList(R.id.list_strategy);
		mStrategyList.initNewsView(0, getActivity(), null);
		mStrategyList.setLoadingView(getLoadingView());
	}

	@Override
	protected void initSearch() {
		initSearch(null, new RunnableBundle() {
			public void run(Bundle bundle) {
				String content = bundle.getString("search");
				// The bundle's "search" text becomes a NewsToutiao query shown in its own list
				// screen.
				NewsToutiao mgr = new NewsToutiao(content);
				NewsListActivity.view(mThis, mgr);
			}
		});
	}

	protected abstract NewsMgr getNewsMgr(String filterKey);
}
