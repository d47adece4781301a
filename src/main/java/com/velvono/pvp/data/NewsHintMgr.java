/*
 * Marks a view as carrying news when a remotely configured value for mKey differs from the value
 * last saved locally, and clears the mark when the user clicks it. handleUM reads the remote value
 * and passes it to handleNew, which changes the background on the UI thread and keeps the remote
 * value. onClickNew then saves that value and restores the normal background.
 */
package com.velvono.pvp.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.international.R;

public abstract class NewsHintMgr {

    protected View mView;
    protected String mKey;
    boolean isDisnew = false;
    public boolean mHasNews = false;

    String mValueRemote = null;

    public NewsHintMgr(View mView, String mKey) {
        this.mView = mView;
        this.mKey = mKey;
    }

    protected void disNormal() {
        mView.setBackgroundResource(R.drawable.menu_bg_selector);

    }

    public abstract void handle();

    protected void disNew() {
        mView.setBackgroundResource(R.drawable.menu_bg_new);
        isDisnew = true;
        mHasNews = true;
    }

    protected void saveValue(String value, Context ctx) {
        if (value != null) {
            ConfigHelper.GetInstance(ctx).saveKey(mKey, value);
            ConfigHelper.GetInstance(ctx).commit();
        }
    }

    public void handleUM(Activity mThis) {
        // remote value from the UMeng online configuration
        String valueRemote = UMengUtil.loadUmConfigure(mThis, mKey, "1");
        handleNew(valueRemote, mThis);
    }

    public void handleNew(final String valueRemote, Activity ctx) {
        if (valueRemote != null && valueRemote.length() != 0) {
            String valueLocal = ConfigHelper.GetInstance(ctx).loadKey(mKey);
            if (valueLocal == null || !valueLocal.equals(valueRemote)) {
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disNew();
                    }
                });
                // Set on the calling thread while disNew is only queued, so onClickNew can see the
                // value before isDisnew turns true.
                mValueRemote = valueRemote;
            }
        }
    }

    public void onClickNew(Context ctx) {
        // Saving the remote value makes handleNew find it equal next time, so the same value does
        // not mark news again; mHasNews is not reset here.
        if (isDisnew) {
            // save value
            saveValue(mValueRemote, ctx);

            // handle UI
            disNormal();
            isDisnew = false;
        }
    }
}
