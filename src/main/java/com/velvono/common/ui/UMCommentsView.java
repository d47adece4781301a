/*
 * Lists the comments of one topic as NewsInfo rows inside a NewsGridView. loadMore requests a page
 * from CommentApi using the topic name held by the current NewsParser and the current page. It
 * then maps each returned Comment into a NewsInfo typed TYPE_UMCOMMENT and hands the batch to
 * onLoadDone. reload builds that NewsParser from a key, and initView sets up the list layout and
 * adapter. The synchronous load(int) path returns null.
 */
package com.velvono.common.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velvono.abs.AbsAdapter;
import com.velvono.common.utils.Utils;
import com.sohu.changyan.CommentApi;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;

import java.util.Vector;

public class UMCommentsView extends NewsGridView {

	public UMCommentsView(Context context) {
		super(context);
	}

	public UMCommentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClickItemSpeicial(NewsInfo info) {
	}

	public static boolean isCommentVisible() {
		return true;
	}

	@Override
	protected void loadNews() {

	}

	public void initView(Activity ac, int layout, AbsAdapter adapter) {
		setNoContentAD();
		initList(layout, ac, null);
		initAdapter(adapter);
	}

	@Override
	public void reload(String umkey) {
		NewsParser np = new NewsParser(umkey, null, null, null);
		reload(np);
	}

	/**
	 * A failed request shows its error and ends the load begun here with no items.
	 */
	@Override
	protected void loadMore() {
		// onLoadBegin opens the load that one of the two callbacks below closes with onLoadDone.
		onLoadBegin();

		CommentApi.getTopicComments(mActivity,
				getNewsParser().mName, getPage(),
				new CyanRequestListener<TopicCommentsResp>() {

					@Override
					public void onRequestSucceeded(TopicCommentsResp topicCommentsResp) {
						// A null response or null comment list still ends with an empty, non-null
						// vector, unlike the failure path.
						Vector<NewsInfo> infos = new Vector<NewsInfo>();
						if (topicCommentsResp != null
								&& topicCommentsResp.comments != null) {
							for (Comment um : topicCommentsResp.comments) {
								NewsInfo info = new NewsInfo();
								// Keeps the raw Comment alongside the copied nickname, avatar URL
								// and text.
								info.mObject = um;
								info.mName = um.passport.nickname;
								info.mIcon = um.passport.img_url;
								info.mDes = um.content;
								info.setType(NewsInfo.TYPE_UMCOMMENT);
								infos.add(info);
							}
						}
						onLoadDone(infos);
					}

					@Override
					public void onRequestFailed(CyanException e) {
						Utils.ToastShow(getContext(), e.error_msg);
						onLoadDone(null);
					}
				});
	}

	public String[] mNewsFilters = { "发\n布" };

	public static void formatItemView(Context ctx, NewsInfo infoIn,
			ItemHold hold, View view) {

	}

	@Override
	protected Vector<NewsInfo> load(int page) {
		return null;

	}

}
