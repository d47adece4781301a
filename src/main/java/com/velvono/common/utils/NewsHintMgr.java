/*
 * Shows a "new content" background on a view when a remotely configured value differs from the one
 * saved locally. handleUM reads the remote value through UMengUtil and handleNew compares it with
 * the value ConfigHelper holds under mKey, switching the view to the new background and
 * remembering the remote value. onClickNew then saves that value and restores the normal
 * background, so the hint stays hidden until the remote value changes again. mHasNews is set by
 * disNew and not cleared here.
 */
package com.velvono.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velvono.common.R;
import com.velvono.common.umeng.UMengUtil;

public abstract class NewsHintMgr {
    //表示当前是否正在显示新内容提示
    protected boolean isDisnew = false;
    public  abstract void handle() ;
    public void handleUM(Activity mThis){
        // "1" is the default passed to loadUmConfigure, so on first run, with nothing saved, the
        // hint shows.
        String valueRemote = UMengUtil.loadUmConfigure(mThis, mKey, "1");
        handleNew(valueRemote, mThis);
    }

    public NewsHintMgr(View view, String key){
        mView = view;
        mKey = key;
    }

    public boolean mHasNews = false;
    protected View mView;
    protected String mKey;
    protected void disNormal(){
        mView.setBackgroundResource(R.drawable.menu_bg_selector);
    }
    protected void disNew(){
        mView.setBackgroundResource(R.drawable.menu_bg_new);
        isDisnew = true;
        mHasNews = true;
    }

    /**
     * Commits right after saving so the value outlasts the process; a null value writes nothing.
     */
    protected void saveValue(String value, Context ctx){
        if(value != null){
            ConfigHelper.GetInstance(ctx).saveKey(mKey, value);
            ConfigHelper.GetInstance(ctx).commit();
        }
    }

    String mValueRemote = null;
    public void handleNew(String valueRemote, Context ctx){
        // An empty or missing remote value leaves the view unchanged.
        if (valueRemote == null || valueRemote.length() == 0) return;
        String valueLocal = ConfigHelper.GetInstance(ctx).loadKey(mKey);
        if (valueLocal == null || !valueLocal.equals(valueRemote)){
            disNew();
            mValueRemote = valueRemote;
        }
    }
    public void onClickNew(Context ctx){
        if (isDisnew){
            //保存变化后的值
            saveValue(mValueRemote, ctx);
            disNormal();
            isDisnew = false;
        }
    }
}
