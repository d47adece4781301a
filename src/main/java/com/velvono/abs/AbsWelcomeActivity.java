/*
 * Splash screen. onCreate sets up analytics, configuration and the background, lets the subclass
 * fill mPerson in initPerson, and then shows a greeting built from the stored welcome settings.
 * Each onStart runs onLoadData on a background thread and keeps the splash up for at least
 * SHOW_TIME_MIN milliseconds before opening mMainActivity, if one is set. The screen finishes
 * itself in onPause, so it does not stay behind the next screen.
 */
package com.velvono.abs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

public abstract class AbsWelcomeActivity extends Activity {
    protected AbsPerson mPerson;
    protected Activity mThis;
    /**
     * In milliseconds: a load taking 300 ms is followed by a 500 ms sleep, while one taking 1200
     * ms gets no sleep.
     */
    protected static final int SHOW_TIME_MIN = 800;
    protected Handler mHandler = new Handler();
    public String mDefaultWelcomeText = "";
    protected Class mMainActivity;                 //如果不为空,则在结束后进入该Activity

    private AbsActivity.BackgroundChangeMgr mBgChangeMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mThis = this;
        UMengUtil.init(mThis);
        UMengSnsUtil.init(mThis);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        ConfigHelper.GetInstance(mThis);
        initViews();
        AbsActivity.BackgroundChangeMgr.setUseingBgByConfig(getApplicationContext(), 0);
        mBgChangeMgr = new AbsActivity.BackgroundChangeMgr(mThis);
        mBgChangeMgr.setBgByConfig();
        // Must set mPerson before setTips runs, because setTips uses it whenever a welcome key is
        // stored.
        initPerson();
        // Errors while building the greeting are logged and the splash carries on.
        try {
            setTips();
        } catch (Exception e) {
            MLOG.e("TAG", "" + e.toString());
        }
    }

    protected abstract void initPerson();

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first one, so onLoadData runs again if the screen is
        // started again.
        initData();
    }

    private void initViews() {
        UMengUtil.init(getApplicationContext());
        ConfigHelper.GetInstance(mThis);
    }

    protected void initData() {
        new Thread() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();

                try {
                    onLoadData();
                } catch (Exception e) {
                    MLOG.e("TAG", "" + e.toString());
                }

                long loadingTime = System.currentTimeMillis() - startTime;
                if (loadingTime < SHOW_TIME_MIN) {
                    try {
                        Thread.sleep(SHOW_TIME_MIN - loadingTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The start is posted through mHandler, which was created on the UI thread, so
                // startActivity runs there; a splash the user has left (finished in onPause)
                // starts nothing.
                if (mMainActivity != null)
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) return;
                            Intent i = new Intent(mThis, mMainActivity);
                            mThis.startActivity(i);
                        }
                    });
            }
        }.start();
    }

    /**
     * Runs on the background thread; an exception is caught and logged, and mMainActivity is still
     * opened afterwards.
     */
    protected abstract void onLoadData();

    protected void setTips() {
        String key = ConfigHelper.GetInstance(mThis).loadKey("welcome_key");
        String tips = ConfigHelper.GetInstance(mThis).loadKey("welcome_tips");
        String title = ConfigHelper.GetInstance(mThis).loadKey("welcome_title");
        ImageView img = (ImageView) findViewById(R.id.loading);
        TextView tv = (TextView) findViewById(R.id.text_hint);
        // Without a stored welcome key, the launcher icon and the app name are shown; otherwise
        // the person's avatar is shown with the stored title and tips.
        if (!Utils.exist(key)) {
            img.setImageResource(R.drawable.ic_launcher);
            tv.setText("欢迎使用《" + this.getString(R.string.app_name) + "》" + mDefaultWelcomeText);
        } else {
            mPerson.mKey = key;
            Bitmap bmp = mPerson.getAvatar(mThis);
            img.setImageBitmap(bmp);
            tv.setText(Html.fromHtml(StyleUtil.getColorFont(title, true) + "<br>" + StyleUtil.formatNumber(tips)));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing here removes the splash from the back stack as soon as another screen covers
        // it.
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
