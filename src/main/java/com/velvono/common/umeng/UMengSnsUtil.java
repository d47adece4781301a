/*
 * Process-wide singleton that holds the current Activity, used for posting comments through
 * CommentApi and for sharing images with an ACTION_SEND intent. init creates the instance once,
 * which registers with LoginApi, and later calls only swap the stored Activity; instance() returns
 * null until the first init. postComment first resolves the topic ID for a URL with loadTopic and
 * posts only after that succeeds.
 */
package com.velvono.common.umeng;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velvono.common.utils.Utils;
import com.sohu.changyan.CommentApi;
import com.sohu.changyan.LoginApi;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.io.File;

public class UMengSnsUtil {

	static final String TAG = "UMengSnsUtil";
	private Activity mActivity;
	private static UMengSnsUtil _instance;

	/**
	 * 初始化单例并更新当前 Activity
	 */
	public static UMengSnsUtil init(Activity act) {
		// The constructor, and with it the LoginApi registration, runs only for the first
		// Activity. Later calls just replace mActivity, which every later toast and startActivity
		// then uses.
		if (_instance == null) {
			_instance = new UMengSnsUtil(act);
		} else {
			_instance.mActivity = act;
		}
		return _instance;
	}

	public static UMengSnsUtil instance() {
		return _instance;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public UMengSnsUtil(Activity act) {
		mActivity = act;
		initCommunity();
	}

	/**
	 * 发布评论
	 */
	public void postComment(final String url, final String str) {
		// Uses an empty attachment URL, reply ID 0 and no callback.
		postComment(url, str, "", 0, null);
	}

	/**
	 * 发布评论(并带有顶的句柄)
	 */
	public void postComment(final String url, final String str, final String attachUrl, final long replayid,
			final CallBack callBack) {

		CommentApi.loadTopic(mActivity, url, new CyanRequestListener<TopicLoadResp>() {

			@Override
			public void onRequestSucceeded(TopicLoadResp loadTopicResponse) {
				Long id = loadTopicResponse.topic_id;
				// Without a callback, the postCYComment overload that takes none is used;
				// otherwise callBack is passed through to it.
				if (callBack == null) {
					CommentApi.postCYComment(mActivity, id, replayid, str, attachUrl);
				} else {
					CommentApi.postCYComment(mActivity, id, replayid, str, attachUrl, callBack);
				}
			}

			@Override
			public void onRequestFailed(CyanException cyanException) {
				// On failure the error is toasted on the current Activity and, if a callback was
				// given, also passed to callBack.error.
				Toast.makeText(mActivity, cyanException.error_msg, Toast.LENGTH_SHORT).show();
				if (callBack != null) {
					callBack.error(cyanException);
				}
			}
		});
	}

	public void postComment(final String url, final String str, final CallBack callBack) {
		postComment(url, str, "", 0, callBack);
	}

	public void postComment(final String url, final String str, final String attachUrl, final CallBack callBack) {
		postComment(url, str, attachUrl, 0, callBack);
	}

	public void getComments(final String url, final CyanRequestListener<TopicCommentsResp> listener, final int page) {
		CommentApi.getTopicComments(mActivity, url, page, listener);
	}

	public void share(String path, String url) {
		// A missing file is reported by a toast and no intent is sent. The url argument becomes
		// the share text.
		File img = new File(path);
		if (!img.exists()) {
			Utils.ToastShow(mActivity, "没有内存卡 无法分享");
		} else {
			Uri uri = Uri.fromFile(img);
			share(url, uri);
		}
	}

	private void share(String url, Uri uri) {
		Intent in = new Intent(Intent.ACTION_SEND);
		if (uri != null) {
			in.putExtra(Intent.EXTRA_STREAM, uri);
			in.setType("image/*");
			in.putExtra("sms_body", url);
		} else {
			in.setType("text/plain");
		}
		in.putExtra(Intent.EXTRA_TEXT, url);
		mActivity.startActivity(in);
	}

	private void initCommunity() {
		LoginApi.inst(mActivity).register();
	}

	/**
	 * 截图并分享
	 */
	public void tackShotAndPost(Activity act, String shareStr) {
		// shareStr serves as both the screenshot name argument and the share text.
		String shotPath = Utils.takeScreenShot(act, shareStr);
		if (Utils.exist(shotPath)) {
			share(shotPath, shareStr);
		}
	}
}
