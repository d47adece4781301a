/*
 * Puts AdMob banners and interstitials, plus a native-ad loader from the qq.e SDK, behind the
 * ADMgr interface. init starts MobileAds with the app ID that the base constructor loaded just
 * before calling it. showBanner and showInterstitial build a new view or ad on every call and
 * request an ad for it, and the interstitial shows itself once it has loaded. loadNativeAD hands
 * out an unused ad from the static cache in ADMgr if one is there; otherwise it loads a batch,
 * turns each ad into a NewsInfo, caches them and passes one to the runnable. Exposure and click
 * events are passed on to the SDK object kept in NewsInfo.mObject.
 */
package com.velvono.common.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.StyleUtil;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class ADAdmobMgr extends ADMgr {

    private static boolean mAutoCloseBanner = false;
    /**
     * Holds the banner from the latest showBanner call, so destory only reaches that one.
     */
    AdView mBanner;
    /**
     * The load listener calls show() through this field, not through the ad it was attached to.
     */
    InterstitialAd mCP;
    private NativeAD mNativeAD;

    /**
     * The name "admob" picks the config section that loadIDs reads and the name that isMatch
     * compares; the base constructor then calls init.
     */
    public ADAdmobMgr(Activity ctx) {
        super(ctx, "admob");

    }

    @Override
    public void showInterstitial() {
        // A new interstitial is built on every call, so calling this twice starts two independent
        // requests.
        mCP = new InterstitialAd(mActivity);
        mCP.setAdUnitId(this.mInterstitialID);
        AdRequest adRequest = new AdRequest.Builder().build();
        mCP.loadAd(adRequest);
        mCP.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                // The ad is shown as soon as it loads, so one successful request gives one
                // display.
                mCP.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only logged; nothing retries it.
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
        });
    }

    @Override
    public void showWall() {
    }

    @Override
    public void destory() {
        // Stays null until showBanner has run at least once.
        if (mBanner != null)
            mBanner.destroy();
    }

    @Override
    public void init(Activity act) {
        // mAPPID is already filled here, because the base constructor runs loadIDs before init.
        MobileAds.initialize(act, mAPPID);
    }

    @Override
    public void showBanner(ViewGroup vg) {
        try {
            // Replaces the field, so an earlier banner stays in its parent and destory no longer
            // reaches it.
            mBanner = new AdView(mActivity);
            mBanner.setAdSize(AdSize.SMART_BANNER);
            mBanner.setAdUnitId(this.mBannerID);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( //
                    RelativeLayout.LayoutParams.WRAP_CONTENT,//
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // vg is usually the wrapper built by ADMgr.addADContain.
            vg.addView(mBanner, layoutParams);

            AdRequest adRequest = new AdRequest.Builder().build();
            mBanner.loadAd(adRequest);

            mBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i(getTAG(), "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i(getTAG(), "onAdFailedToLoad");
                }

                @Override
                public void onAdOpened() {
                    Log.i(getTAG(), "onAdOpened");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.i(getTAG(), "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    Log.i(getTAG(), "onAdClosed");
                }
            });
        } catch (Exception e) {
            // Any failure while building or adding the banner is logged and leaves the screen
            // without a banner.
            Log.e(getTAG(), "onAdClosed");
        }
    }

    @Override
    public void loadNativeAD(NativeRunnable runnable) {
        // A fresh ad is one not yet handed out; fetching it marks it as used.
        NewsInfo f_news = getCachedNativeADFreash();
        if (f_news != null) {
            // Cache hit: the runnable runs synchronously, with no network request.
            runnable.run(toVector(f_news));
        } else {
///////////push more ad
            loadNativeAd(new NativeAD.NativeAdListener() {

                @Override
                public void onADStatusChanged(NativeADDataRef data) {
                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                    // On an error or on onNoAD the runnable is not called, so the caller gets no
                    // result at all.
                    Log.e(getTAG(), "loadNativeAD，eCode=" + adError.getErrorMsg());
                }

                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    Log.d(getTAG(), "NativeAD refreshed size:::" + list.size());
                    if (list != null && list.size() > 0) {
                        // An exception while converting stops the remaining items from being
                        // cached, but the runnable below still runs.
                        try {
                            for (NativeADDataRef gdt : list) {
                                NewsInfo info = new NewsInfo();
                                initNativeData(gdt, info);
                                addNativeADS(info);
                            }
                        } catch (Exception e) {
                        }
                    }

                    //old ad
                    NewsInfo ads = ADMgr.getCachedNativeAD();
                    // getCachedNativeAD prefers a fresh entry, possibly one just added, and
                    // otherwise reuses a random cached one. Example: 5 new ads loaded, so one of
                    // them is marked used and delivered. A null result becomes an empty vector.
                    runnable.run(toVector(ads));
                }

                @Override
                public void onNoAD(AdError eCode) {
                    Log.e(getTAG(), "loadNativeAD，eCode=" + eCode.getErrorMsg());
                }
            });
        }
    }

    @Override
    public void onNativeExposured(Object native_obj, View view) {
        // The object must be the NativeADDataRef stored by initNativeData, or the cast throws.
        NativeADDataRef gdt = (NativeADDataRef) native_obj;
        gdt.onExposured(view);
    }

    @Override
    public boolean onClickNativeAD(NewsInfo mLastClicked, View vClicked) {
        boolean result = false;
        // Returns true only for native entries that still carry their SDK object; other items are
        // left for the caller to handle.
        if (mLastClicked.isType(NewsInfo.TYPE_NATIVE) && mLastClicked.mObject != null) {
            NativeADDataRef gdt = (NativeADDataRef) mLastClicked.mObject;
            gdt.onClicked(vClicked);
            result = true;
        }
        return result;
    }

    // Cache native
    private void loadNativeAd(NativeAD.NativeAdListener gdtNativeListener) {
        // A loader is made for each load with that call's listener, so the results reach the
        // runnable of the call that asked for them.
        mNativeAD = new NativeAD(mActivity.getApplicationContext(), this.mAPPID, this.mNativeID, gdtNativeListener);
        // Each network load asks for up to 5 ads.
        int count = 5;
        try {
            mNativeAD.loadAD(count);
        } catch (Exception e) {
            Log.e(getTAG(), "NativeAD load error");
        }
    }

    /////////////////////////////NativeInfo
    private void initNativeData(NativeADDataRef gdtData, NewsInfo info) {
        info.mIcon = gdtData.getIconUrl();
        // The cache key is computed from the icon URL, so it changes only when the icon URL
        // changes.
        info.mKey = BitmapToolkit.calculateMd5(info.mIcon);
        info.mName = gdtData.getTitle();
        info.mDes = gdtData.getDesc();
        info.setType(NewsInfo.TYPE_NATIVE);

        // The SDK object is kept so that exposure and click events can be passed back to it.
        info.mObject = gdtData;
        updateNativeData(info, gdtData);
    }

    private void updateNativeData(NewsInfo info, NativeADDataRef ad) {
        // Non-app ads get the same label as the switch's default branch.
        if (!ad.isAPP()) {
            info.mBtnDes = "浏览";
        } else {
            // Example: 1200 downloads and a score of 4.5 put 1200 and 4.5 into this bracketed
            // text, which StyleUtil then styles.
            info.mTime = "[ " + ad.getDownloadCount() + "次下载，评分：" + ad.getAPPScore() + " ]";
            info.mTime = StyleUtil.getColorChengFont(info.mTime, false);

            // Each listed status picks a fixed label; status 4 shows the progress instead, so 37
            // gives "37%". Any status not listed falls back to the default label.
            switch (ad.getAPPStatus()) {
                case 0:
                    info.mBtnDes = "下载";
                    break;
                case 1:
                    info.mBtnDes = "启动";
                    break;
                case 2:
                    info.mBtnDes = "更新";
                    break;
                case 4:
                    info.mBtnDes = ad.getProgress() + "%";
                    break;
                case 8:
                    info.mBtnDes = "安装";
                    break;
                case 16:
                    info.mBtnDes = "下载失败，重新下载";
                    break;
                default:
                    info.mBtnDes = "浏览";
                    break;
            }
        }

    }

}
