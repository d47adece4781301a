/*
 * Puts Tencent GDT banners, interstitials and native ads behind the ADMgr interface. Banner,
 * interstitial and native loading do nothing unless the config gave a GDT app ID. The banner is
 * added to the given container with a close button and periodic refresh, and it can hide that
 * container on click when the static auto-close flag is set. loadNativeAD serves an unused ad from
 * the static cache in ADMgr, or loads a batch, turns each ad into a NewsInfo, caches them and
 * passes one to the runnable. Exposure and click events are passed on to the SDK object kept in
 * NewsInfo.mObject.
 */
package com.velvono.common.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class ADGDTMgr extends ADMgr {

    /**
     * Starts false; the banner click handler hides its container only while this is true.
     */
    private static boolean mAutoCloseBanner = false;
    BannerView mBanner;
    InterstitialAD mCP;
    /**
     * Replaced on each native load.
     */
    private NativeAD mNativeAD;

    public ADGDTMgr(Activity ctx) {
        // The name "gdt" picks the config section that loadIDs reads and the name that isMatch
        // compares.
        super(ctx, "gdt");

    }

    @Override
    public void showInterstitial() {
        // Without an app ID no interstitial is created.
        if (Utils.exist(this.mAPPID)) {
            this.mCP = new InterstitialAD(mActivity, mAPPID, mInterstitialID);
            this.mCP.setADListener(new AbstractInterstitialADListener() {
                //gdt
                @Override
                public void onADReceive() {
                    // Shown as soon as an ad is received, so one successful request gives one
                    // display.
                    mCP.show();
                    Log.i(getTAG(), "onADReceive");
                }

                @Override
                public void onNoAD(AdError eCode) {
                    Log.e(getTAG(), "InterstitialADNoAD，eCode=" + eCode.getErrorMsg());
                }

            });

            // The listener is attached before the load starts, so the receive callback cannot be
            // missed.
            this.mCP.loadAD();
        }
    }

    @Override
    public void showWall() {
    }

    @Override
    public void destory() {
        // Both the banner and the interstitial are released; either may still be null if it was
        // never shown.
        if (mBanner != null)
            mBanner.destroy();
        if (mCP != null)
            mCP.destroy();

    }

    @Override
    public void init(Activity act) {

    }

    @Override
    public void showBanner(final ViewGroup vg) {
        // Without an app ID no banner is created and vg stays empty.
        if (Utils.exist(mAPPID)) {
            try {

                // gdt
                this.mBanner = new BannerView(mActivity, ADSize.BANNER, mAPPID, mBannerID);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( //
                        RelativeLayout.LayoutParams.WRAP_CONTENT,//
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                vg.addView(mBanner, layoutParams);
                mBanner.setShowClose(true); //设置关闭按钮的显示与隐藏
                // Sets the banner's refresh value to 15 before the first load.
                mBanner.setRefresh(15);
                mBanner.setADListener(new AbstractBannerADListener() {
                    @Override
                    public void onNoAD(AdError eCode) {
                        Log.e(getTAG(), "showBanner，eCode=" + eCode.getErrorMsg());
                    }

                    @Override
                    public void onADReceiv() {
                        Log.i(getTAG(), "onADReceiv");
                    }

                    @Override
                    public void onADClicked() {
                        // When auto-close is on, a click hides the whole container and shows a
                        // toast to the user.
                        if (mAutoCloseBanner) {
                            Utils.setGone(vg, true);
                            Utils.ToastShow(mActivity, "广告已关闭");
                        }
                    }
                });
                // Exceptions while building or loading the banner are swallowed, so no banner
                // appears and nothing is logged.
                this.mBanner.loadAD();
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void loadNativeAD(NativeRunnable runnable) {
        // Without an app ID the runnable is not called.
        if (Utils.exist(this.mAPPID)) {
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
                        // On an error or on onNoAD the runnable is not called.
                        Log.e(getTAG(), "loadNativeAD，eCode=" + adError.getErrorMsg());
                    }

                    @Override
                    public void onADLoaded(List<NativeADDataRef> list) {
                        Log.d(getTAG(), "NativeAD refreshed size:::" + list.size());
                        if (list != null && list.size() > 0) {
                            // An exception while converting stops the remaining items from being
                            // cached, but the runnable still runs.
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
                        // Prefers a fresh entry, possibly one just added, or else a random reused
                        // one; null becomes an empty vector.
                        runnable.run(toVector(ads));
                    }

                    @Override
                    public void onNoAD(AdError eCode) {
                        Log.e(getTAG(), "loadNativeAD，eCode=" + eCode.getErrorMsg());
                    }
                });
            }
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
        // Returns true only for native entries that still carry their SDK object.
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
        mNativeAD = new NativeAD(mActivity.getApplicationContext(), this.mAPPID, this.mNativeID,
                gdtNativeListener);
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
        // The cache key is computed from the icon URL.
        info.mKey = BitmapToolkit.calculateMd5(info.mIcon);
        info.mName = gdtData.getTitle();
        info.mDes = gdtData.getDesc();
        info.setType(NewsInfo.TYPE_NATIVE);

        info.mObject = gdtData;
        updateNativeData(info, gdtData);
    }

    private void updateNativeData(NewsInfo info, NativeADDataRef ad) {
        // Non-app ads get the same label as the switch's default branch.
        if (!ad.isAPP()) {
            info.mBtnDes = "浏览";
        } else {
            // Download count and score are put into bracketed text, which StyleUtil then styles.
            info.mTime = "[ " + ad.getDownloadCount() + "次下载，评分：" + ad.getAPPScore() + " ]";
            info.mTime = StyleUtil.getColorChengFont(info.mTime, false);

            // Each listed status picks a fixed label; 4 shows the progress, so 37 gives "37%". Any
            // other status falls back to the default label.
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
