/*
 * Shows self-served ads in the news grid: loadAD wraps a key in a NewsParser and reloads, and load
 * fetches the ads for that key.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.velvono.common.wallpapers.SelfAdManager;

import java.util.Vector;

/**
 * 广告
 */
public class NewsADListView extends NewsGridView {

	/**
	 * @param context
	 */
	public NewsADListView(Context context) {
		super(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public NewsADListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClickItemSpeicial(NewsInfo info) {
	}

	@Override
	protected Vector<NewsInfo> load(int page) {
		// Only page 1 has content; later pages return null, so onLoadDone adds nothing more.
		if (page == 1) {
			return SelfAdManager.instance(this.mActivity).getUMNewsInfo(
					this.getNewsParser().mName);
		} else {
			return null;
		}
	}

	public void loadAD(String umeng_key) {

		// 加载广告
		NewsParser np = new NewsParser(umeng_key, null, null, null);
		this.reload(np);
	}
}
