/*
 * Process-wide singleton that handles taps on server-configured promotion entries and parses their
 * JSON lists. Configuration strings come from UMengUtil.loadUmConfigure: "list_configure" gives a
 * component class name and a show count, read once at first creation. Other keys give JSON arrays
 * that become NewsInfo items typed "um_<type>". onClickAD then routes such an item to a store
 * listing, web page, ad wall, external app, clipboard copy or interstitial. Each instance() call
 * rebinds the held Activity, so actions launch from the most recent caller.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.velvono.common.ad.ADMgr;
import com.velvono.common.ui.NewsADListView;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfAdManager {

    private static SelfAdManager _instance;
    private Activity mContext;
    private String mTaoBaoClass = null;
    public static final String TYPE_VAD = "um_vad";

    /**
     * Config is parsed only when the singleton is first created; later calls only replace the
     * Activity used for launching and config reads.
     */
    public static SelfAdManager instance(Activity ctx) {
        if (_instance == null) {
            _instance = new SelfAdManager();
            _instance.mContext = ctx;
            _instance.initADBaseData();
        } else {
            _instance.mContext = ctx;
        }
        return _instance;
    }

    /**
     * Remaining self-ad shows: -1 when no config was read, otherwise the configured show_count,
     * decreased by doShowSelfAD; hasSelfADShowDone is true while it is above zero.
     */
    private int mShowSelfADCount = -1;

    public boolean hasSelfADShowDone() {
        MLOG.i(getClass().getSimpleName(), "hasSelfADShowDone " + mShowSelfADCount);
        return mShowSelfADCount > 0;
    }

    public void doShowSelfAD() {
        mShowSelfADCount--;
    }

    private void initADBaseData() {
        String str = UMengUtil.loadUmConfigure(mContext, "list_configure", "");
        // Strings of ten characters or fewer are ignored, and parse errors are swallowed, so the
        // defaults (null class, count -1) stay in effect.
        if (str != null && str.length() > 10) {
            JSONObject jobj;
            try {
                jobj = new JSONObject(str);
                mTaoBaoClass = jobj.optString("cls");
                mShowSelfADCount = jobj.optInt("show_count");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tries an explicit component in a fixed external package when the configured class name has
     * at least five characters and the intent resolves; otherwise it falls back to a plain VIEW
     * intent for the URL.
     */
    private void goTaobao(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mTaoBaoClass != null && mTaoBaoClass.length() >= 5) {
            intent.setData(Uri.parse(url));
            intent.setComponent(new ComponentName("com.taobao.taobao", mTaoBaoClass));
            if (Utils.isExistIntent(mContext, intent)) {
                mContext.startActivity(intent);
                return;
            }
        }
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
    }

    private static final String TYPE_TAOBAO = "um_taobao";
    private static final String TYPE_APP = "um_market";
    private static final String TYPE_WEB = "um_web";
    private static final String TYPE_COPY = "um_copy";
    private static final String TYPE_APP_WALL = "um_app_wall";
    private static final String TYPE_DOC = "um_doc";

    /**
     * Each type is checked on its own, so the result is true if the item matched any known type.
     * The interstitial type is marked handled even when VIP users skip the ad.
     */
    public boolean onClickAD(NewsInfo ad) {
        boolean isHandler = false;
        if (ad.isType(TYPE_APP)) {
            Utils.starInMarket(mContext, ad.mHtmlDetailUrl);
            isHandler = true;
        }
        if (ad.isType(TYPE_WEB)) {
            WebViewActivity.ViewInWebBrowser(mContext, ad.mHtmlDetailUrl);
            isHandler = true;
        }
        if (ad.isType(TYPE_APP_WALL)) {
            ADMgr.create(mContext).showWall();
            isHandler = true;
        }
        if (ad.isType(TYPE_TAOBAO)) {
            goTaobao(ad.mHtmlDetailUrl);
            isHandler = true;
        }
        if (ad.isType(TYPE_COPY)) {
            Utils.copyToClipboard(mContext, ad.mHtmlDetailUrl, "\u590d\u5236\u6210\u529f");
            isHandler = true;
        }
        if (ad.isType(TYPE_VAD)) {
            if (!ConfigHelper.isVIP(mContext)) {
                ADMgr.create(mContext).showInterstitial();
            }
            isHandler = true;
        }
        return isHandler;
    }

    public static final String LIST_AD = "list_ad_2";

    /**
     * The list and the dialog activity are created with the stored Activity; ac is passed only to
     * initNewsView.
     */
    public void viewADList(String umkey, Activity ac) {
        NewsADListView list = new NewsADListView(mContext);
        list.initNewsView(0, ac, null);
        list.loadAD(umkey);
        CustomDialogActivity.setCustonView(list);
        CustomDialogActivity.viewActivity(mContext, CustomDialogActivity.class);
    }

    public String getUMNewsInfoString(String umkey) {
        String json = UMengUtil.loadUmConfigure(mContext, umkey, "");
        return json;
    }

    public Vector<NewsInfo> getUMNewsInfo(String umkeng) {
        return getUMNewsInfoByJson(getUMNewsInfoString(umkeng));
    }

    /**
     * Parses a JSON array of entries into NewsInfo items. For example, {"t":"web","u":"x"} has no
     * "name", so it takes the short keys and becomes type um_web with mHtmlDetailUrl x, which
     * onClickAD opens in the web viewer. If parsing fails part-way, entries added before the
     * failure are kept. Input of ten characters or fewer gives an empty list.
     */
    public static Vector<NewsInfo> getUMNewsInfoByJson(String json) {
        Vector<NewsInfo> result = new Vector<NewsInfo>();
        if (json != null && json.length() > 10) {
            JSONArray jarray;
            try {
                jarray = new JSONArray(json);
                if (jarray != null && jarray.length() > 0) {
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jitem = jarray.optJSONObject(i);
                        NewsInfo info = new NewsInfo(jitem);
                        info.setType("um_" + jitem.optString("type"));
                        // entries without "name" use the short key format
                        if (!jitem.has("name")) {
                            info.mName = jitem.optString("n");
                            info.mDes = jitem.optString("d");
                            info.mIcon = jitem.optString("i");
                            info.mPortraitURL = jitem.optString("p");
                            info.mHtmlDetailUrl = jitem.optString("u");
                            info.mKey = jitem.optString("k");
                            info.mHtmlDetailID = jitem.optString("s");
                            info.setType("um_" + jitem.optString("t"));
                        }
                        // An entry counts as hot only when "hot" is exactly the string true;
                        // anything else, including a missing key, marks it ignored.
                        info.mIsIgnore = !jitem.optString("hot").equals("true");
                        result.add(info);
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Picks one entry at random from the hot (not ignored) entries of the list_ad_2 configuration.
     */
    public NewsInfo getHOTADRandom() {
        Vector<NewsInfo> adlist = new Vector<NewsInfo>();
        Vector<NewsInfo> adHot = new Vector<NewsInfo>();
        adlist = getUMNewsInfo(LIST_AD);
        for (NewsInfo info : adlist) {
            if (!info.mIsIgnore) {
                adHot.add(info);
            }
        }
        NewsInfo result = (NewsInfo) Utils.getRandomObject((Vector) adHot);
        return result;
    }

}
