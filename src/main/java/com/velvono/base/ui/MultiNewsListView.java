/*
 * A news grid that fills NewsGridView's hooks: pages come from mNewsMgr, tapping a special item
 * opens its detail, and the optional onLoadDone callback runs after the base class has handled
 * each loaded page.
 */
package com.velvono.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.velvono.common.ui.NewsGridView;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;

import java.util.Vector;

public class MultiNewsListView extends NewsGridView {

	/**
	 * Optional callback from the caller; it stays null unless set and runs after each completed
	 * load.
	 */
	public Runnable onLoadDone;

	public MultiNewsListView(Context context) {
		super(context);
	}

	public MultiNewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void reload(String json) {
		super.reload(new NewsParser(""));
	}

	@Override
	public Vector<NewsInfo> load(int pageIndex) {
		Vector<NewsInfo> result = mNewsMgr.load(pageIndex);
		Log.i("TAG", "load(int page)" + pageIndex + " " + result.size() + "");
		return result;
	}

	@Override
	public void onClickItemSpeicial(NewsInfo item) {
		// 直接跳转
		item.viewDetail(getContext());
	}

	@Override
	public void onLoadDone(Vector<NewsInfo> newsInfo) {
		super.onLoadDone(newsInfo);
		if (onLoadDone != null) {
			onLoadDone.run();
		}
	}
}
