/*
 * Wraps the SDK's comment calls for an activity: loading a topic, fetching a page of its comments,
 * posting a comment or reply, and voting on a comment. Posting and voting first go through
 * LoginApi.doAfterLogin, so a fetched or guest user exists before the request is sent.
 * getTopicComments keeps a static map from the caller's key to the topic id, so a topic is loaded
 * once and later pages reuse its id. Failures are shown as short toasts of the SDK's error
 * message.
 */
package com.sohu.changyan;

import android.app.Activity;
import android.text.Html;
import android.widget.Toast;

import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.http.response.UserInfoResp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CommentApi {

	/**
	 * Maps the raw key given to getTopicComments, not the formatKey result, to its topic id.
	 * Entries are added only after a successful topic load and are never removed here, so a failed
	 * load is simply tried again on the next call.
	 */
	static private HashMap<String, Long> mTopicKeys = new HashMap<String, Long>();
	/**
	 * Shared by getListItemData; formats to minute precision using the device's default locale.
	 */
	static private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
			Locale.getDefault());

	/**
	 * The formatted key is passed as both the first and third argument, so the topic is identified
	 * by key plus game name plus "online". The numeric arguments go to the SDK unchanged.
	 */
	public static void loadTopic(Activity mActivity, String key,
			CyanRequestListener<TopicLoadResp> listener) {
		final String topicKey = formatKey(mActivity, key);
		CyanSdk.getInstance(mActivity).loadTopic(topicKey, "", topicKey, "", 30,
				3, "", "", 30, 5, listener);
	}

	/**
	 * Passes key as given, without formatKey.
	 */
	public static void viewComment(Activity mActivity, String key) {
		CyanSdk.getInstance(mActivity).viewComment(key, "", mActivity);

	}

	public static void postCYComment(final Activity mActivity, final long topicid,
			final long replayid, final String value, final String attachUrl, final CallBack callback) {
		// The comment is submitted only after a user is known. Every failure shows a toast and
		// calls callback.error.
		LoginApi.inst(mActivity).doAfterLogin(
			new CyanRequestListener<UserInfoResp>() {

				@Override
				public void onRequestSucceeded(UserInfoResp accountInfo) {
					try {
						// submitComment can throw before sending, which the catch below handles.
						// Its asynchronous failure reaches the inner listener instead, and both
						// paths end in the same toast and callback.error.
						CyanSdk.getInstance(mActivity).submitComment(
								topicid,
								value,
								replayid,
								attachUrl,
								42,
								0,
								"metadata",
								new CyanRequestListener<SubmitResp>() {

									@Override
									public void onRequestSucceeded(SubmitResp submitResp) {
										callback.success();
									}

									@Override
									public void onRequestFailed(CyanException e) {
										OnApiFail(mActivity, e);
										callback.error(e);
									}
								});
					} catch (CyanException e) {
						OnApiFail(mActivity, e);
						callback.error(e);
					}
				}

				@Override
				public void onRequestFailed(final CyanException e) {
					OnApiFail(mActivity, e);
					callback.error(e);
				}
			});
	}
	
	/**
	 * Convenience overload: success shows a toast. On a failure the toast is shown twice, once by
	 * the inner listener and once here.
	 */
	public static void postCYComment(final Activity mActivity, final long topicid,
			final long replayid, final String value, final String attachUrl) {
		CallBack listener = new CallBack(){

			@Override
			public void success() {
				OnCommentSuccees(mActivity);
			}

			@Override
			public void error(CyanException e) {
				OnApiFail(mActivity, e);
			}};
		postCYComment(mActivity, topicid, replayid, value, attachUrl, listener);

	}

	/**
	 * praise true maps to DING and false to CAI. Only success reaches listener; a login failure, a
	 * synchronous throw or an asynchronous failure each shows a toast, and listener is not told.
	 */
	static public void postPraise(final Activity mActivity, final long topicId, final long commentid,
			final boolean praise, final CyanRequestListener listener) {
		LoginApi.inst(mActivity).doAfterLogin(new CyanRequestListener<UserInfoResp>() {

			@Override
			public void onRequestSucceeded(UserInfoResp accountInfo) {
				CyanSdk.CommentActionType type;
				if(praise)
					type=CyanSdk.CommentActionType.DING;
				else
					type=CyanSdk.CommentActionType.CAI;
				try {
					CyanSdk.getInstance(mActivity).commentAction(
							topicId,
							commentid,
							type,
							new CyanRequestListener<CommentActionResp>() {

								@Override
								public void onRequestSucceeded(CommentActionResp data) {
									listener.onRequestSucceeded(data);
								}

								@Override
								public void onRequestFailed(CyanException e) {
									OnApiFail(mActivity, e);
								}
							});
				} catch (CyanException e) {
					OnApiFail(mActivity, e);
				}
			}

			@Override
			public void onRequestFailed(CyanException e) {

				OnApiFail(mActivity, e);
			}

		});

	}

	/**
	 * Every failure path in this class ends here, so the user sees the SDK's error_msg text.
	 */
	static private void OnApiFail(Activity act, CyanException e) {
		Toast.makeText(act, e.error_msg, Toast.LENGTH_SHORT).show();
	}

	private static void OnCommentSuccees(Activity act) {
		Toast.makeText(act, "发表成功", Toast.LENGTH_SHORT).show();
		LoginApi.LogI("发表成功");
	}

	/**
	 * Requests 10 comments per page for curPageNo. Both the cached-id path and the load-then-fetch
	 * path use the same wrapping listener, so every result is converted the same way.
	 */
	public static void getTopicComments(final Activity mActivity, final String key, final int curPageNo,
			final CyanRequestListener<TopicCommentsResp> listener) {

		final CyanRequestListener<TopicCommentsResp> topicCommentsListener = new CyanRequestListener<TopicCommentsResp>() {

			@Override
			public void onRequestSucceeded(TopicCommentsResp topicCommentsResp) {
				// Html.fromHtml(...).toString() turns markup into plain text in place before
				// forwarding, e.g. "<b>a &amp; b</b>" becomes "a & b". Conversion runs only when
				// cmt_sum is above 0, and replies are converted only when their parent's content
				// is non-null.
				if (topicCommentsResp != null) {
					if (topicCommentsResp.cmt_sum > 0) {
						int n = topicCommentsResp.comments.size();
						for (int i = 0; i < n; ++i) {
							Comment item = topicCommentsResp.comments.get(i);
							final String content = item.content;
							if (content != null) {
								item.content = Html.fromHtml(content).toString();
								if (item.comments != null) {
									for (Comment replayItem : item.comments) {
										replayItem.content = Html.fromHtml(replayItem.content)
												.toString();
									}
								}
							}
						}
					}
				}
				// Forwarded even when the response is null or has no comments.
				listener.onRequestSucceeded(topicCommentsResp);
			}

			@Override
			public void onRequestFailed(CyanException e) {
				listener.onRequestFailed(e);
			}

		};

		if (mTopicKeys.containsKey(key)) {
			// Safe to unbox: values are put only as a long topic id, never null.
			final long topicId = mTopicKeys.get(key);
			// get comments
			CyanSdk.getInstance(mActivity).getTopicComments(topicId,
					10, curPageNo, "", "", 0, 0, topicCommentsListener);

		} else
			loadTopic(mActivity, key, new CyanRequestListener<TopicLoadResp>() {

				@Override
				public void onRequestSucceeded(TopicLoadResp topicLoadResp) {

					// 获取话题数据成功
					final long topicId = topicLoadResp.topic_id;

					// Cached before fetching, so calls for later pages of the same key skip
					// loadTopic.
					mTopicKeys.put(key, topicId);
					CyanSdk.getInstance(mActivity).getTopicComments(topicId, 10,
							curPageNo, "", "", 0, 0, topicCommentsListener);
				}

				// A failed topic load is passed on to listener.
				@Override
				public void onRequestFailed(CyanException e) {
					listener.onRequestFailed(e);
				}
			});

	}

	/**
	 * Builds a row with keys id, nickname, time and content. create_time is read as epoch
	 * milliseconds by Date, and a null passport throws NullPointerException.
	 */
	static private HashMap<String, Object> getListItemData(Comment comment) {
		HashMap<String, Object> item;
		item = new HashMap<String, Object>();
		item.put("id", comment.comment_id);
		item.put("nickname", comment.passport.nickname);
		item.put("time", sdf.format(new Date(comment.create_time)));
		item.put("content", comment.content);
		return item;
	}
	
	/**
	 * Appends the game_name string resource and "online", e.g. key "42" with game name "Foo" gives
	 * "42Fooonline".
	 */
	static private String formatKey(Activity activity, String key){
		
		return key+activity.getResources().getString(R.string.game_name)+"online";
	}
}
