/*
 * Search tab: each key is turned into a news manager that queries the game search term Configure
 * builds for it.
 */
package com.velvono.base.fragment;

import com.velvono.abs.news.NewsMgr;
import com.velvono.abs.news.NewsToutiao;
import com.velvono.common.utils.Configure;

/**
 * 搜索
 */
public class YXBaoSearchFragment extends BaseNewsFavFragment {

	@Override
	public void init(String[] filters) {
		super.init(filters);
	}

	@Override
	protected NewsMgr getNewsMgr(String key) {
		return new NewsToutiao(Configure.getGameSearchKey(mThis, key));
	}
}
