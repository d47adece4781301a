/*
 * Base for the ad-provider managers: it picks a provider, reads that provider's IDs from a JSON
 * asset, and keeps one static cache of native ads shared by all managers. The constructor loads
 * the IDs and then calls the subclass's init. addBanner checks network, VIP status and the root
 * view, then builds a closable wrapper and hands it to the subclass's showBanner. Native ads are
 * stored once each and handed out fresh at random until all are used, after which random reuse
 * takes over.
 */
package com.velvono.common.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.common.R;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.ManifestMetaData;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONObject;

public abstract class ADMgr {

    /**
     * Static, so it is shared by every manager; the code here only ever adds to it.
     */
    private static Vector<NewsInfo> mAllNativeADS = new Vector<>();

    public String getTAG() {
        return this.getClass().getSimpleName();
    }

    /**
     * GDT is checked first, so if both names appear as default GDT wins; with neither, GDT is the
     * fallback.
     */
    public static ADMgr create(Activity act) {

        if (isDefaultAD(act, "gdt")) {
            return new ADGDTMgr(act);
        }

        if (isDefaultAD(act, "admob")) {
            return new ADAdmobMgr(act);
        }

        return new ADGDTMgr(act);
    }

    /**
     * Turns a possibly null ad into a vector of zero or one element, so runnables always receive a
     * non-null vector.
     */
    protected Vector<NewsInfo> toVector(NewsInfo ads) {
        Vector<NewsInfo> result = new Vector<>();
        if (ads != null) {
            result.add(ads);
        }
        return result;
    }

    private ADMgr() {
    }

    public static Vector<NewsInfo> getAllNativeAds() {
        // Returns the live static vector itself, not a copy.
        return mAllNativeADS;
    }

    protected void addNativeADS(NewsInfo info) {
        // Duplicates, as judged by AbsPersonInfo.isExist, are skipped; new entries record the
        // manager that loaded them.
        if (!AbsPersonInfo.isExist((Vector) mAllNativeADS, info)) {
            info.setADMgr(this);
            mAllNativeADS.add(info);
        }
    }

    public static NewsInfo getCachedNativeAD() {
        // Returns null only when the cache is empty; otherwise it prefers a fresh ad and falls
        // back to a random one that was already used.
        if (mAllNativeADS == null || mAllNativeADS.size() == 0) {
            return null;
        }
        NewsInfo f_news = getCachedNativeADFreash();
        if (f_news == null) {
            f_news = (NewsInfo) Utils.getRandomObject((Vector) mAllNativeADS);
        }
        return f_news;
    }

    protected static NewsInfo getCachedNativeADFreash() {
        if (mAllNativeADS.size() == 0) {
            return null;
        }
        Log.d("ADMgr", "getCachedNativeADFreash size:::" + mAllNativeADS.size());
        // Collects the entries not yet handed out, picks one at random and marks it so that later
        // calls skip it. Example: 5 cached, 2 used, so one of the other 3 is chosen; once all 5
        // are used the result is null.
        Vector<NewsInfo> news = new Vector<>();
        for (NewsInfo n : mAllNativeADS) {
            if (!n.mIsIgnore)
                news.add(n);
        }
        NewsInfo f_news = null;
        if (news.size() > 0) {
            f_news = (NewsInfo) Utils.getRandomObject((Vector) news);
            f_news.mIsIgnore = true;
        }

        return f_news;
    }

    /**
     * The ID fields hold "" when the config has no section or no key for this provider.
     */
    protected String mAPPID;
    protected String mBannerID;
    protected String mInterstitialID;
    protected String mNativeID;
    protected String mSplashID;
    protected String mADName;
    protected Activity mActivity;

    /**
     * The parsed config is cached statically, so the first manager's package-name lookup serves
     * every later instance.
     */
    private static JSONObject mConfigure;
    private static String mConfigureStr;

    public ADMgr(Activity act, String adname) {
        // loadIDs must run before init, because init may read mAPPID. init runs inside this
        // constructor, before any field initializers of the subclass.
        this.mADName = adname;
        this.mActivity = act;
        loadIDs();
        init(act);
    }

    public static String getID(Context ctc, String flagName) {
        String value = ManifestMetaData.getString(ctc, flagName);
        // An empty or missing meta-data value is returned as null, so callers only need to check
        // for null.
        if (value == null || value.length() == 0)
            value = null;
        return value;
    }

    public static String getIDNumber(Context ctc, String flagName) {
        String value = ManifestMetaData.readNumber(ctc, flagName);
        if (value == null || value.length() == 0)
            value = null;
        return value;
    }

    /**
     * Starts true so that the VIP status is asked for; once it returns false it is not asked
     * again.
     */
    boolean vip = true;

    private boolean isShowAD() {
        if (vip)
            vip = ConfigHelper.isVIP(mActivity);
        // Ads are shown only when the user is not VIP.
        return vip ? false : true;
    }

    public void addBanner(ViewGroup root) {
        // With no active network, or for a VIP user, or with a null root, nothing is added.
        if (HttpToolkit.getActiveNetWorkName(this.mActivity) == null)
            return;
        if (!isShowAD()) {
            return;
        }
        if (root == null)
            return;
        try {
            ViewGroup ad_wrap = addADContain(root);
            showBanner(ad_wrap);
        } catch (Exception e) {
        }
    }

    public void addBanner() {
        // Looks for the root by the fixed id rootId in the activity's layout.
        ViewGroup vg = (ViewGroup) mActivity.findViewById(R.id.rootId);
        if (vg != null) {
            try {

                addBanner(vg);
            } catch (Exception e) {
            }
        }
    }

    private static String getADFlag(Context ctx) {
        String adFlag = "";
        try {
            // If the remote value is missing, a built-in JSON default is used; strings of two
            // characters or fewer are skipped, which leaves the flag "".
            String ad_configure = UMengUtil.loadUmConfigure(ctx, "ad_configure", "{\"ad\":\"GDT;JD\",\"closeable\":\"true\",\"lower_ad\":\"false\"}");
            if (ad_configure.length() > 2) {
                JSONObject obj = new JSONObject(ad_configure);
                String ad = obj.optString("ad");
                adFlag = getRandomFlag(ad);
                MLOG.i("AD_FLAG", "AD_FLAG " + adFlag);
            }
        } catch (Exception e) {

        }
        return adFlag;
    }

    private static String getRandomFlag(String flags) {
        final String[] strs = flags.split(";");
        // Math.random() is in [0,1), so the index stays below the length. Example: "GDT;JD" splits
        // into 2 parts; random 0.7 gives 1.4, so index 1 and the result "JD".
        int index = (int) (strs.length * Math.random());
        if (index == strs.length)
            index -= 1;
        String ad = strs[index];

        return ad;
    }

    public ViewGroup addADContain(ViewGroup vg) {
        // The inflated banner layout is added to vg; the ad goes into its inner container, which
        // gets the close button as its tag.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.ad_banner, null);
        vg.addView(view);
        final ViewGroup ad_wrap = (ViewGroup) view.findViewById(R.id.contain_ad);
        View btnClose = view.findViewById(R.id.btn_close_ad);
        ad_wrap.setTag(btnClose);
        // Close ad

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing shrinks the container and the button to 1x1 pixels instead of removing
                // them, so both views stay attached.
                ad_wrap.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
                v.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
            }
        });
        return ad_wrap;
    }

    private String loadID(String key) {
        String s;
        // The parsed config is static and cached after the first read. It is the section under the
        // package name; each provider reads its own section from it.
        if (mConfigure == null) {
            mConfigureStr = Utils.getStringFromAssertUTF(mActivity, "configure/ad_configure.json");
            mConfigure = JsonUtils.obj(mConfigureStr, new String[]{Utils.getPackageName(mActivity)});
        }
        JSONObject section = mConfigure.optJSONObject(mADName);
        // A missing section gives "", and optString gives "" for a missing key.
        s = section == null ? "" : section.optString(key);
        return s;
    }

    private static boolean isDefaultAD(Context ctx, String adName) {
        // Shares mConfigureStr with loadID, so the asset is read at most once unless it was empty.
        if (!Utils.exist(mConfigureStr)) {
            mConfigureStr = Utils.getStringFromAssertUTF(ctx, "configure/ad_configure.json");
        }
        String ad = "\"default\":\"[adname]\"";
        ad = ad.replace("[adname]", adName);

        // Blanks are removed from the whole config text before searching for, for example,
        // "default":"gdt", so spacing does not matter. The match is against the whole file, not
        // one package's section.
        boolean result = StyleUtil.removeAllBlank(mConfigureStr).contains(ad);
        MLOG.i("isDefaultAD", adName + result);
        return result;
    }

    protected void loadIDs() {
        // ID
        this.mAPPID = loadID("id");
        // Banner
        mBannerID = loadID("banner");
        // InterstitialAD ID
        mInterstitialID = loadID("interstitial");
        // NativeAD
        mNativeID = loadID("native");
        // Splash
        mSplashID = loadID("splash");
    }

    public boolean isMatch(String adName) {
        // Matches only when the name is equal and an app ID was configured.
        return mADName.equals(adName) && Utils.exist(this.mAPPID);
    }

    public abstract void showInterstitial();

    public abstract void showWall();

    public abstract void showBanner(ViewGroup vg);

    public abstract void loadNativeAD(NativeRunnable runnable);

    public abstract void onNativeExposured(Object native_obj, View view);

    public abstract boolean onClickNativeAD(NewsInfo mLastClicked, View vClicked);

    public abstract void destory();

    public abstract void init(Activity act);
}
