/*
 * Static helpers that capture a screenshot with Utils.takeScreenShot, either of the whole content
 * view or of one view, and pass the saved path to the UMengSnsUtil singleton for sharing. Only the
 * one-argument Activity overload calls UMengSnsUtil.init. The other overloads and share read
 * instance(), which is null until init has run once.
 */
package com.velvono.common.umeng;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.ManifestMetaData;
import com.velvono.common.utils.Utils;

/**
 * 
 * <h3>Description: 分享的帮助类</h3>
 * 
 */
public class UMengShareUtil {

	/**
	 * 截图并分享
	 */
	public static void tackScreenAndShare(Activity act) {
		String path = Utils.takeScreenShot(act, "screenshot");
		// A null path means the capture failed, and then nothing is shared. Here the path also
		// serves as the share text.
		if (path != null) {
			UMengSnsUtil.init(act);
			share(path, path);
		}
	}

	/**
	 * 截图和分享
	 */
	public static void tackScreenAndShare(Activity act, String cmtStr) {
		tackScreenAndShare(act.findViewById(android.R.id.content), cmtStr);
	}

	/**
	 * 根据VIEW实现截图 自动获取activty
	 */
	public static void tackScreenAndShare(View v, String cmtStr) {
		Context ctx = v.getRootView().getContext();
		String path = Utils
				.takeScreenShot(ctx, v.getRootView().findViewById(android.R.id.content), "screenshot");
		if (path != null) {
			share(path, cmtStr);
		}
	}

	/**
	 * 获取某个view的截图
	 */
	public static void tackViewAndShare(View v, String cmtStr) {
		Context ctx = v.getRootView().getContext();
		String path = Utils.takeScreenShot(ctx, v, "screenshot");
		if (path != null) {
			share(path, cmtStr);
		}
	}

	public static void share(String imgPath) {
		String content = ConfigHelper.getShareTxt(UMengSnsUtil.instance().getActivity());
		share(imgPath, content);
	}

	public static void share(String imgPath, String content) {
		UMengSnsUtil.instance().share(imgPath, content);
	}

	/**
	 * 获取微信分享的链接
	 */
	public static String getWXShareUrl(Context ctx) {
		// The default link is built from the package name, with one package mapped to another
		// first. It is passed as the fallback to loadUmConfigure for the "weixin_url" key.
		String pkn = Utils.getPackageName(ctx);
		if (pkn.equals("com.velvono.pvp")) {
			pkn = "com.velvono.ro.simulate";
		}
		String def = "http://a.app.qq.com/o/simple.jsp?pkgname=" + pkn;
		return UMengUtil.loadUmConfigure(ctx, "weixin_url", def);
	}

	public static boolean isEnableSNS(Context ctx) {
		// Sharing counts as enabled only when the WEIBO_SINA_ID meta-data is present and
		// non-empty.
		String id = ManifestMetaData.getString(ctx, "WEIBO_SINA_ID");
		return !(id == null || id.length() == 0);
	}

	public static Activity getActivityByView(View v) {
		Context c = v.getContext();
		return (c instanceof Activity) ? (Activity) c : null;
	}
}
