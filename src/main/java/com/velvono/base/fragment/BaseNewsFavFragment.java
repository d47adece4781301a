/*
 * News tab whose only quick link, "我的收藏", opens the favourites list; init sets filter keys and the
 * search hint.
 */
package com.velvono.base.fragment;

import com.velvono.abs.news.NewsFavourMgr;
import com.velvono.base.activity.NewsListActivity;

public abstract class BaseNewsFavFragment extends BaseNewsFragment {

	public void init(String[] names) {
		mLoadFilterKeys = names;
		mQuickLinkKeys = new String[] {"我的收藏" };
		mSearchHint = "搜索最新攻略";
	}

	@Override
	protected void onClickQuickLink(String quickLinkName) {
		if (quickLinkName.equals("我的收藏")) {
			NewsListActivity.view(mThis, new NewsFavourMgr(mThis));
		}
	}

}
