/*
 * Reading screen for a news or guide item, with two modes chosen in onCreate from the item shown.
 * Picture items are fetched on a worker task, split into one entry per image and handed to
 * PictureFragmentActivity, after which this screen closes. All other items load formatted HTML on
 * a worker task and render it in the web view, with a comment preview bar and a favourite toggle.
 * The item travels through the static mNewsInfo set by view(), so every instance reads the item
 * stored last.
 */
package com.velvono.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.news.NewsComicMgr;
import com.velvono.abs.news.NewsToutiao;
import com.velvono.common.R;
import com.velvono.common.jsondb.NewsFavourDBMgr;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.MultiTaskMng;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.AbsWebView;
import com.velvono.common.wallpapers.PictureFragmentActivity;

import java.util.Vector;

/**
 * 攻略，新闻等的网页阅读模式
 */
public class NewsWebViewActivity extends AbsActivity {

    /**
     * Static, so it outlives the activity and is overwritten by each view() call; onCreate and
     * both background tasks read this field directly.
     */
    private static NewsInfo mNewsInfo;
    private AbsWebView mWebView;
    private ImageView iconFav;

    /**
     * Stores info before starting the activity, because onCreate reads mNewsInfo; without it (view()
     * not called, or the process restarted since) the screen closes.
     */
    public static void view(Context ctx, final NewsInfo info) {
        mNewsInfo = info;
        viewActivity(ctx, NewsWebViewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mNewsInfo == null) {
            finish();
            return;
        }
        // Picture mode covers any NewsComicMgr item, or a NewsToutiao item whose detail URL
        // already contains the "@;@" separator.
        if (mNewsInfo.isType(NewsComicMgr.class.getName())
                || (mNewsInfo.isType(NewsToutiao.class.getName()) && mNewsInfo.mHtmlDetailUrl.contains("@;@"))) {
            setContentView(R.layout.abs_fragment);
            // 只有多个连续图片切换查看
            TextView tv = (TextView) findViewById(R.id.txt_title);
            Utils.setGone(tv, false);
            tv.setText("读取中");
            MultiTaskMng.execute(new MultiTaskMng.IdentityTask(mNewsInfo.mHtmlDetailUrl) {
                @Override
                public void run() {
                    String html = mNewsInfo.mNewsMgr.getHtmlFormated(mNewsInfo);
                    if (Utils.exist(html) && html.contains("@;@")) {
                        // Example: "a@;@@;@b" splits into "a", "" and "b"; the empty piece is
                        // skipped, so two entries are built with mCompareFloat 0 and 2, keeping
                        // each image's position in the split result.
                        String[] urls = html.split("@;@");
                        final Vector<NewsInfo> infos = new Vector<>();
                        for (int i = 0; i < urls.length; i++) {
                            String u = urls[i];
                            if (Utils.exist(u)) {
                                NewsInfo n = new NewsInfo();
                                n.mIcon = u;
                                n.mCompareFloat = i;
                                n.mName = mNewsInfo.mName;
                                n.mDes = mNewsInfo.mDes;
                                n.setType(mNewsInfo.getType());
                                infos.add(n);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (infos != null) {
                                    PictureFragmentActivity.viewActivity(mThis, infos);
                                }
                                // Finishing after starting the viewer, as the error branch also
                                // does, keeps this screen from staying open in picture mode.
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ToastShow(mThis, "读取错误");
                                finish();
                            }
                        });
                    }
                }
            });

        } else {
            // 显示文字
            setContentView(R.layout.news_webview_activity);
            mWebView = (AbsWebView) findViewById(R.id.webview);
            CommentPreView preview = CommentPreView.find(mThis).init(mNewsInfo.mHtmlDetailUrl, mNewsInfo.mName);
            preview.show();
            iconFav = preview.setOnFavClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFavClick();
                }
            });
            // Must come after the listener setup above, because showFav writes to iconFav, which
            // is only assigned by setOnFavClickListener.
            showFav();
            // The loading indicator stays up until show() hides it once the HTML arrives.
            Utils.showLoading(mThis, R.id.view_loading, true);
            MultiTaskMng.execute(new MultiTaskMng.IdentityTask(mNewsInfo.mHtmlDetailUrl) {
                @Override
                public void run() {
                    final String html = mNewsInfo.mNewsMgr.getHtmlFormated(mNewsInfo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show(html);
                        }
                    });
                }
            });
        }
    }

    /**
     * Renders the HTML string directly with no base URL; setting a WebViewClient makes the WebView
     * handle page navigation itself instead of handing links to another app.
     */
    @SuppressWarnings("deprecation")
    private void show(String html) {
        Utils.showLoading(mThis, R.id.view_loading, false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Toggles the favourite by the item's mKey: an existing record is deleted, otherwise the
     * item's JSON is inserted; the icon is then refreshed from the store.
     */
    private void onFavClick() {
        boolean faved = NewsFavourDBMgr.inst(mThis).mDB.exist(mNewsInfo.mKey);
        if (faved) {
            NewsFavourDBMgr.inst(mThis).mDB.delete(mNewsInfo.mKey);
        } else {
            NewsFavourDBMgr.inst(mThis).mDB.insert(JsonUtils.obj(mNewsInfo.toJson()));
        }
        showFav();
    }

    /**
     * Reads the stored state each time, so the icon matches the database after every toggle;
     * returns that state.
     */
    private boolean showFav() {
        boolean faved = NewsFavourDBMgr.inst(mThis).mDB.exist(mNewsInfo.mKey);
        int icon = faved ? R.drawable.icon_fav : R.drawable.icon_unfav;
        iconFav.setImageResource(icon);
        return faved;
    }
}
