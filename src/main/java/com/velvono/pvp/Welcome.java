/*
 * Shows a splash screen while the hero data is prepared, then opens the hero selection screen.
 * initPerson sets the data type and the next activity. initData runs onLoadData on a worker
 * thread, waits out the rest of SHOW_TIME_MIN, and then calls next, which posts the activity
 * switch to mHandler. onLoadData saves a randomly picked hero's key, tips and name through
 * ConfigHelper for the welcome tips. The back and home keys are swallowed so the splash cannot be
 * left while loading.
 */
package com.velvono.pvp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsPersonMgr;
import com.velvono.abs.AbsWelcomeActivity;
import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.MLOG;
import com.velvono.international.R;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Person;

import java.util.Vector;

public class Welcome extends AbsWelcomeActivity {
    ViewGroup container;

    @Override
    protected void initPerson() {
        mPerson = new Person();
        // initData only calls next when this is set, so without it the splash never moves on.
        mMainActivity = PersonSelectActivity.class;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoadData() {

        Vector<AbsPersonInfo> ps = DataParse.instance(mThis).getPersons();
        Vector<AbsPersonInfo> radoms = new Vector<AbsPersonInfo>();

        // Only heroes carrying tips go into the random pool, but an avatar is requested for every
        // hero.
        for (AbsPersonInfo p : ps) {
            if (p.jsonTips != null) {
                radoms.add(p);
            }
            p.getAvatar(mThis);
        }
        // The null check below covers the case where no hero is picked from the pool.
        AbsPersonInfo p = (AbsPersonInfo) AbsPersonMgr.getRandom((Vector) radoms);
        // Both calls are made only for their effect; the returned lists are dropped.
        DataParse.instance(mThis).mAbilityMgr.getAll();
        DataParse.instance(mThis).mItemMgr.getAll();

        if (p != null) {
            MLOG.i("TAG", "init 3");
            ConfigHelper.GetInstance(mThis).saveKey("welcome_key", p.mKey);
            // jsonTips cannot be null here because only heroes with tips entered the random pool.
            ConfigHelper.GetInstance(mThis).saveKey("welcome_tips_new", p.jsonTips.toString());
            ConfigHelper.GetInstance(mThis).saveKey("welcome_title", p.mName);
            ConfigHelper.GetInstance(mThis).commit();

        }
    }

    @Override
    protected void setTips() {
        ConfigHelper.GetInstance(mThis).loadKey("welcome_key");
        ConfigHelper.GetInstance(mThis).loadKey("welcome_tips_new");
        ConfigHelper.GetInstance(mThis).loadKey("welcome_title");

        ImageView img = (ImageView) findViewById(R.id.loading);
        TextView tv = (TextView) findViewById(R.id.text_hint);
        img.setImageResource(com.sohu.changyan.R.drawable.ic_launcher);

        tv.setText(Html.fromHtml("Welcome To " + getString(com.sohu.changyan.R.string.app_name)));
    }

    private int mISLoadDone = 0;

    @Override
    protected void initData() {

        // Load on a background thread, keeping the splash visible for at least 800 ms
        new Thread() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();

                try {
                    // A load failure is only logged, so the splash still waits and moves on.
                    onLoadData();
                } catch (Exception e) {
                    MLOG.e("TAG", "" + e.toString());
                }
                long loadingTime = System.currentTimeMillis() - startTime;
                // Example: with a minimum of 800 ms and a load of 300 ms, the thread sleeps
                // another 500 ms.
                if (loadingTime < SHOW_TIME_MIN) {
                    try {
                        Thread.sleep(SHOW_TIME_MIN - loadingTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                if (mMainActivity != null) next();
            }

        }.start();

    }

    private void next() {
        // The counter only grows, so the first call already passes the check.
        mISLoadDone++;
        if (mISLoadDone >= 1 && mMainActivity != null) {
            // Posting moves the activity switch off the loading thread onto mHandler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A splash the user has left (finished in onPause) starts nothing.
                    if (isFinishing()) return;
                    Intent i = new Intent(mThis, mMainActivity);
                    mThis.startActivity(i);
                    // Finishing the splash means pressing back on the next screen does not return
                    // to it.
                    mThis.finish();
                }
            });

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed here; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
