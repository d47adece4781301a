/*
 * Shows a grid of entries decoded from topic comments. loadMore fetches a page through CommentApi
 * for the topic name held by the current NewsParser. onUMLoadComplete keeps only comments whose
 * text carries a "json:" payload and turns each payload into a NewsInfo through
 * CommentPreView.LikedHistory.toNewsInfo. It stamps that NewsInfo with the comment's time from
 * MyUMComment and passes the batch to onLoadDone. A failed request shows the error message in a
 * toast and ends the load with null.
 */
package com.velvono.common.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.velvono.abs.AbsAdapter;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.MyUMComment;
import com.sohu.changyan.CommentApi;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;

import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class UMGridView extends NewsGridView {

	public UMGridView(Context context) {
		super(context);
	}

	@Override
	public void onClickItemSpeicial(NewsInfo info) {
	}

	@Override
	protected void loadNews() {

	}

	public void initView(Activity ac, AbsAdapter adapter, int layout) {
		initList(layout, ac, null);
		initAdapter(adapter);
	}

	public UMGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void reload(String umkey) {
		NewsParser np = new NewsParser(umkey, null, null, null);
		reload(np);
	}

	@Override
	protected void loadMore() {
		onLoadBegin();

		CommentApi.getTopicComments(mActivity,
				getNewsParser().mName, getPage(),
				new CyanRequestListener<TopicCommentsResp>() {

					@Override
					public void onRequestSucceeded(TopicCommentsResp topicCommentsResp) {

						onUMLoadComplete(topicCommentsResp.comments);
					}

					@Override
					public void onRequestFailed(CyanException e) {
						Utils.ToastShow(getContext(), e.error_msg);
						onLoadDone(null);
					}
				});
	}

	protected void onUMLoadComplete(List<Comment> results) {
		Vector<NewsInfo> newsInfo = new Vector<NewsInfo>();
		for (Comment item : results) {
			// Only comments carrying a "json:" payload are shown
			if (item.content.contains("json:")) {
				// replace strips every occurrence, not just a leading one. For example,
				// json:{"name":"x"} becomes {"name":"x"} and is parsed, while "see json:{...}"
				// becomes "see {...}", fails to parse and is dropped.
				String json = item.content.replace("json:", "");

				// Any payload that fails to parse or convert is dropped silently and the loop goes
				// on.
				try {
					JSONObject info = new JSONObject(json);
					NewsInfo nInfo = CommentPreView.LikedHistory
							.toNewsInfo(info);

					MyUMComment umcom = new MyUMComment(item);
					nInfo.mTime = umcom.mTime;

					newsInfo.add(nInfo);
				} catch (Exception e) {
				}

			}
		}
		// On this path the batch may be empty but is never null.
		onLoadDone(newsInfo);

	}

	@Override
	protected Vector<NewsInfo> load(int page) {
		return null;
	}
}
