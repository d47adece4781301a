package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.common.R;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.utils.Utils;

/**
 * In-app page on AbsWebView, set up by an AbsWebView.WebViewParam; ViewInWebBrowser hands a url to
 * the phone's browser instead.
 */
public class WebViewActivity extends AbsActivity {
	/**
	 * Static so the param can be handed over without putting it in the Intent; the last start
	 * wins for every later instance.
	 */
	private static AbsWebView.WebViewParam mParamToShow;
	private AbsWebView mWebView;

	/**
	 * Leaves the app: the system chooses the app that handles the url's scheme, and the Intent
	 * carries nothing from a WebViewActivity.WebViewParam.
	 */
	public static void ViewInWebBrowser(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ctx.startActivity(intent);
	}

	/**
	 * A page without ad, with the default settings; isPortrait locks the screen upright.
	 */
	public static void startActivityNoADNromal(Context ctx, String url, boolean isPortrait) {
		AbsWebView.WebViewParam wp = new AbsWebView.WebViewParam();
		wp.mUrl = url;
		wp.mNeedAd = false;
		wp.mIsPortrait = isPortrait;
		start(ctx, wp);
	}

	/**
	 * Shows html already fetched, with javascript on; url is its base for relative links and the
	 * key of its comments.
	 */
	public static void startActivityEnableJS(Context ctx, String html, String url, String title) {
		AbsWebView.WebViewParam wp = new AbsWebView.WebViewParam();
		wp.mEnableJs = true;
		wp.mData = html;
		wp.mBaseUrl = url;
		wp.mUrl = url;
		wp.mKEY = url;
		wp.mTITLE = title;
		wp.mEncoding = "UTF-8";
		start(ctx, wp);
	}

	public static void startActivity(Activity act, AbsWebView.WebViewParam wp) {
		start(act, wp);
	}

	/**
	 * The param is stored before the Intent is sent because onCreate reads it from the static
	 * field. The Intent itself carries nothing, so a screen rebuilt without a preceding start call
	 * finds whatever was stored last.
	 */
	private static void start(Context ctx, AbsWebView.WebViewParam wp) {
		mParamToShow = wp;
		ctx.startActivity(new Intent(ctx, WebViewActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires one of the start methods to have run earlier in this process.
		AbsWebView.WebViewParam wp = mParamToShow;
		needAd = wp.mNeedAd;
		if (wp.mFullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (wp.mIsPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.web_view_activity);

		TextView tvTitle = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText(wp.mTITLE);
		// The title bar is hidden when there is no title, so an empty title leaves no blank strip.
		Utils.setGone(tvTitle, !Utils.exist(wp.mTITLE));

		// The comment bar shows only for a page with a comment key.
		if (Utils.exist(wp.mKEY)) {
			CommentPreView.find(mThis).init(wp.mKEY, wp.mTITLE).show();
		}

		mWebView = (AbsWebView) findViewById(R.id.webview);
		mWebView.init(findViewById(R.id.view_process), wp);
		// Data takes precedence over url: with mData set, the html is shown against mBaseUrl and
		// mUrl is never loaded.
		if (wp.mData != null) {
			mWebView.loadDataWithBaseURL(wp.mBaseUrl, wp.mData, "text/html", wp.mEncoding, null);
		} else {
			mWebView.loadUrlProcess(wp.mUrl);
		}
	}

	@Override
	protected void onDestroy() {
		// The web view is torn down before the activity's own teardown runs.
		mWebView.destroy();
		super.onDestroy();
	}
}
