// Stand-in for the Changyan comment SDK: keeps topics, comments, replies, counts, pictures and the account in memory for the process.
package com.sohu.cyan.android.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.entity.Attachment;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.entity.Passport;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.AttachementResp;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.http.response.UserInfoResp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CyanSdk {

	public enum CommentActionType {
		DING, CAI
	}

	private static final String TAG = "CyanSdk";
	private static final int ERR_NOT_LOGGED_IN = 1;
	private static final int ERR_NOT_FOUND = 2;
	private static final int ERR_UPLOAD = 3;

	/** One topic: its top-level comments newest first and the number of all its comments, replies included. */
	private static class Topic {
		long id;
		int sum;
		ArrayList<Comment> comments = new ArrayList<Comment>();
	}

	private static CyanSdk sInstance;
	private static long sNextId = 1;
	private static final HashMap<String, Topic> sTopicsBySource = new HashMap<String, Topic>();
	private static final HashMap<Long, Topic> sTopics = new HashMap<Long, Topic>();
	private static final HashMap<Long, Comment> sComments = new HashMap<Long, Comment>();
	private static final HashMap<Long, Integer> sCaiCounts = new HashMap<Long, Integer>();
	private static final HashMap<String, Passport> sUsers = new HashMap<String, Passport>();
	private static AccountInfo sAccount;
	/** When a test sets it, every request answers with this failure (as when the network is down). */
	public static CyanException sFailure;

	private Context mContext;

	public static CyanSdk getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new CyanSdk();
		}
		sInstance.mContext = ctx.getApplicationContext();
		return sInstance;
	}

	/**
	 * Only logs here: appKey, redirectUrl and config are ignored, whereas the Changyan SDK sets
	 * itself up with them.
	 */
	public static void register(Context ctx, String appId, String appKey, String redirectUrl, Config config)
			throws CyanException {
		Log.i(TAG, "register " + appId);
	}

	public void loadTopic(String topicSourceId, String topicUrl, String topicTitle, String topicCategoryId,
			int pageSize, int hotSize, String orderBy, String style, int depth, int subSize,
			CyanRequestListener<TopicLoadResp> listener) {
		// Only topicSourceId is read. The url, title, category and the paging and reply arguments
		// are ignored, whereas the Changyan SDK sends them with the load to its server.
		Topic topic = sTopicsBySource.get(topicSourceId);
		if (topic == null) {
			topic = new Topic();
			topic.id = sNextId++;
			sTopicsBySource.put(topicSourceId, topic);
			sTopics.put(topic.id, topic);
		}
		TopicLoadResp resp = new TopicLoadResp();
		resp.topic_id = topic.id;
		resp.cmt_sum = topic.sum;
		answer(listener, resp, null);
	}

	/** pageNo counts from 1 (0 also means the first page); a page past the end is empty. */
	public void getTopicComments(long topicId, int pageSize, int pageNo, String orderBy, String style,
			int depth, int subSize, CyanRequestListener<TopicCommentsResp> listener) {
		Topic topic = sTopics.get(topicId);
		if (topic == null) {
			answer(listener, null, new CyanException(ERR_NOT_FOUND, "话题不存在 (no topic " + topicId + ")"));
			return;
		}
		TopicCommentsResp resp = new TopicCommentsResp();
		resp.topic_id = topic.id;
		resp.cmt_sum = topic.sum;
		// orderBy, style, depth and subSize are ignored, so a page always holds every reply to any
		// depth. For example, pageNo 2 with pageSize 10 starts at index 10.
		int from = (Math.max(pageNo, 1) - 1) * pageSize;
		for (int i = from; i < from + pageSize && i < topic.comments.size(); i++) {
			resp.comments.add(copy(topic.comments.get(i)));
		}
		answer(listener, resp, null);
	}

	/** replyId 0 posts on the topic; any other id puts the comment, newest first, under that comment. */
	public void submitComment(long topicId, String content, long replyId, String attachUrl, int cmtSpSize,
			float score, String metadata, CyanRequestListener<SubmitResp> listener) throws CyanException {
		if (sAccount == null) {
			throw notLoggedIn();
		}
		Topic topic = sTopics.get(topicId);
		Comment parent = sComments.get(replyId);
		if (topic == null || (replyId != 0 && parent == null)) {
			answer(listener, null, new CyanException(ERR_NOT_FOUND, "评论对象不存在 (no topic " + topicId
					+ " or comment " + replyId + ")"));
			return;
		}
		// cmtSpSize, score and metadata are dropped; only the content, the author and the
		// attachment url are stored.
		Comment comment = new Comment();
		comment.comment_id = sNextId++;
		comment.content = content;
		comment.create_time = System.currentTimeMillis();
		comment.passport = sUsers.get(sAccount.isv_refer_id);
		if (attachUrl != null && attachUrl.length() > 0) {
			Attachment attachment = new Attachment();
			attachment.url = attachUrl;
			comment.attachments.add(attachment);
		}
		(replyId != 0 ? parent.comments : topic.comments).add(0, comment);
		sComments.put(comment.comment_id, comment);
		topic.sum++;
		answer(listener, new SubmitResp(), null);
	}

	public void commentAction(long topicId, long commentId, CommentActionType type,
			CyanRequestListener<CommentActionResp> listener) throws CyanException {
		Comment comment = sComments.get(commentId);
		if (comment == null) {
			answer(listener, null, new CyanException(ERR_NOT_FOUND, "评论不存在 (no comment " + commentId + ")"));
			return;
		}
		CommentActionResp resp = new CommentActionResp();
		if (type == CommentActionType.DING) {
			resp.count = ++comment.support_count;
		} else {
			Integer cai = sCaiCounts.get(commentId);
			resp.count = (cai == null ? 0 : cai) + 1;
			sCaiCounts.put(commentId, resp.count);
		}
		answer(listener, resp, null);
	}

	public void getUserInfo(CyanRequestListener<UserInfoResp> listener) throws CyanException {
		if (sAccount == null) {
			throw notLoggedIn();
		}
		Passport user = sUsers.get(sAccount.isv_refer_id);
		UserInfoResp resp = new UserInfoResp();
		resp.user_id = user.user_id;
		resp.nickname = user.nickname;
		resp.img_url = user.img_url;
		answer(listener, resp, null);
	}

	/** Signs in locally: the same isv_refer_id always gets the same user_id; name and picture are updated. */
	public void setAccountInfo(AccountInfo accountInfo, final CallBack callback) {
		Passport user = sUsers.get(accountInfo.isv_refer_id);
		if (user == null) {
			user = new Passport();
			user.user_id = sNextId++;
			user.isv_refer_id = accountInfo.isv_refer_id;
			sUsers.put(accountInfo.isv_refer_id, user);
		}
		user.nickname = accountInfo.nickname;
		user.img_url = accountInfo.img_url;
		accountInfo.user_id = user.user_id;
		sAccount = accountInfo;
		// success is always posted here, and sFailure never reaches this callback, whereas the
		// Changyan SDK can call error.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.success();
			}
		});
	}

	public AccountInfo getAccountInfo() {
		return sAccount;
	}

	/** Stores a copy of the file in the app's files folder; the url is the copy's absolute path, which AQuery loads as a local file. */
	public void attachUpload(File file, CyanRequestListener<AttachementResp> listener) throws CyanException {
		File dir = new File(mContext.getFilesDir(), "cyan_attachments");
		File copy = new File(dir, (sNextId++) + "_" + file.getName());
		try {
			dir.mkdirs();
			InputStream in = new FileInputStream(file);
			OutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			answer(listener, null, new CyanException(ERR_UPLOAD, "上传失败 (" + e.getMessage() + ")"));
			return;
		}
		AttachementResp resp = new AttachementResp();
		resp.url = copy.getAbsolutePath();
		answer(listener, resp, null);
	}

	/** The real SDK opens its own comment screen; this one has none and logs the topic. */
	public void viewComment(String topicSourceId, String topicUrl, Activity activity) {
		Topic topic = sTopicsBySource.get(topicSourceId);
		Log.i(TAG, "viewComment " + topicSourceId + ": " + (topic == null ? 0 : topic.sum) + " comments");
	}

	private static CyanException notLoggedIn() {
		return new CyanException(ERR_NOT_LOGGED_IN, "未登录 (not logged in)");
	}

	/** Callers get copies, so changes they make (CommentApi rewrites content) stay out of the store. */
	private static Comment copy(Comment stored) {
		Comment result = new Comment();
		result.comment_id = stored.comment_id;
		result.content = stored.content;
		result.create_time = stored.create_time;
		result.support_count = stored.support_count;
		result.top = stored.top;
		result.passport.user_id = stored.passport.user_id;
		result.passport.nickname = stored.passport.nickname;
		result.passport.img_url = stored.passport.img_url;
		result.passport.isv_refer_id = stored.passport.isv_refer_id;
		result.attachments.addAll(stored.attachments);
		for (Comment reply : stored.comments) {
			result.comments.add(copy(reply));
		}
		return result;
	}

	private static <T> void answer(final CyanRequestListener<T> listener, final T resp, CyanException error) {
		final CyanException e = error != null ? error : sFailure;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (e == null) {
					listener.onRequestSucceeded(resp);
				} else {
					listener.onRequestFailed(e);
				}
			}
		});
	}
}
