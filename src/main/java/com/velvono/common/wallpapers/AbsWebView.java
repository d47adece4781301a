/*
 * WebView subclass that drives a thin progress-bar view while pages load. init() must be called
 * with that bar view before any load, because the Handler code uses it. Load progress from the
 * chrome client goes to mHandler, which sets the bar's width as a percentage of the screen width.
 * Each link tap is routed back through loadUrlProcess, so the bar restarts for every navigation.
 */
package com.velvono.common.wallpapers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.Utils;

public class AbsWebView extends WebView {
    private static final String TAG = "AbsWebView";
    private View mProcess;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view. msg.what carries a progress percentage from 0 to 100.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                // 0 is sent by loadUrlProcess, and also as the first chrome progress value. It
                // shows the bar at 2% so it is visible right away.
                case 0:
                    setProcessWidth(2);
                    mProcess.setVisibility(VISIBLE);
                    break;
                // At 100 the bar is hidden; every value in between only resizes it.
                case 100:
                    mProcess.setVisibility(GONE);
                    break;
                default:
                    setProcessWidth(msg.what);
                    break;
                }
            }

            super.handleMessage(msg);
        }
    };

    private void setProcessWidth(int percent) {
        ViewGroup.LayoutParams lp = mProcess.getLayoutParams();
        // On a 1080-pixel-wide display, percent 50 gives 540 px; the height is always set to 4 px.
        lp.width = Utils.getDisplayRect(getContext()).width() * percent / 100;
        lp.height = 4;
        mProcess.setLayoutParams(lp);
    }

    public void refresh() {
        // The no-cache mode stays in the settings for all later loads until something sets it
        // again.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        loadUrlProcess(getUrl());
    }

    public AbsWebView(Context context) {
        super(context);

    }

    public AbsWebView(Context context, AttributeSet as) {
        super(context, as);
    }

    public AbsWebView(Context context, AttributeSet as, int defstyle) {
        super(context, as, defstyle);
    }

    public void init(View view) {
        init(view, new WebViewParam());
    }

    public void init(View view, WebViewParam wp) {
        mProcess = view;
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setJavaScriptEnabled(wp.mEnableJs);
        getSettings().setAllowFileAccess(wp.mAllowFileAccess);

        getSettings().setBlockNetworkImage(wp.mBlockImage);
        getSettings().setCacheMode(wp.mCacheMode);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setSupportZoom(wp.mZoom);
        getSettings().setDatabaseEnabled(true);
        // Web database storage goes into the app-private "database" directory.
        String str = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        getSettings().setDatabasePath(str);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        setScrollContainer(true);
        setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrlProcess(url);
                // Returning true stops the WebView from handling the URL itself, so the load goes
                // through loadUrlProcess instead.
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Forwards the raw progress value as the message code for the handler switch
                // above.
                mHandler.sendEmptyMessage(progress);
                super.onProgressChanged(view, progress);
            }
        });

    }

    public void loadUrlProcess(String url) {
        // A null URL is ignored; refresh() can pass one when getUrl() has nothing yet.
        if (url != null) {
            mHandler.sendEmptyMessage(0);

            loadUrl(url);
            MLOG.i(TAG, "loadUrlProcess" + url);
        }

    }

    public void destroy() {
        // Clears the clients and stops loading before releasing the WebView.
        setVisibility(View.GONE);
        getSettings().setJavaScriptEnabled(false);
        setWebViewClient(null);
        setWebChromeClient(null);
        stopLoading();

        super.destroy();
    }

    /**
     * Settings bundle for init(); in this class only mEnableJs, mAllowFileAccess, mBlockImage,
     * mCacheMode and mZoom are read.
     */
    public static class WebViewParam {
        public boolean mNeedAd = true;
        public String mUrl;
        public String mKEY;
        public String mTITLE;
        public boolean mIsPortrait = false;
        public boolean mIsCommentable = false;
        public boolean mBlockImage = false;
        public int mCacheMode = 0;

        public String mData = null;
        public String mBaseUrl = null;
        public String mEncoding = "GB2312";

        public boolean mEnableJs = true;
        public boolean mZoom = true;
        public boolean mPlugins = false;
        public boolean mAllowFileAccess = false;

        public boolean mFullScreen = false;
    }
}
