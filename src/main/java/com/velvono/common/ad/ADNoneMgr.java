/*
 * A manager that shows no ads: every operation does nothing, and native clicks are reported as not
 * handled.
 */
package com.velvono.common.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.velvono.common.ui.NewsInfo;

public class ADNoneMgr extends ADMgr {

    public ADNoneMgr(Activity ctx) {
        // Still runs loadIDs, against a "none" section.
        super(ctx, "none");

    }

    @Override
    public void showInterstitial() {
    }

    @Override
    public void showWall() {
    }

    @Override
    public void showBanner(ViewGroup vg) {
    }

    @Override
    public void loadNativeAD(NativeRunnable runnable) {
    }

    @Override
    public void onNativeExposured(Object native_obj, View view) {
    }

    @Override
    public boolean onClickNativeAD(NewsInfo mLastClicked, View vClicked) {
        // Returning false leaves the click to the caller.
        return false;
    }

    @Override
    public void destory() {
    }

    @Override
    public void init(Activity act) {
    }

}
