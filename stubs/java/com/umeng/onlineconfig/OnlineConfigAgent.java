// Stand-in for the UMeng online config SDK: fetches the parameters from the web stand-in, keeps them in SharedPreferences.
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.util.Iterator;

public class OnlineConfigAgent {
    private static final String TAG = "OnlineConfigAgent";
    /**
     * The parameters of an app: one JSON object {"name":"value",...} answered for its UMENG_APPKEY
     * meta-data; the web stand-in serves it from stubs/web/www/oc.umeng.com/v1/online_config@appkey=<UMENG_APPKEY>.
     */
    static final String CONFIG_URL = "http://oc.umeng.com/v1/online_config?appkey=";
    private static OnlineConfigAgent mInstance;
    private boolean mDebugMode = false;
    private UmengOnlineConfigureListener mListener;

    public static synchronized OnlineConfigAgent getInstance() {
        if (mInstance == null) {
            mInstance = new OnlineConfigAgent();
        }
        return mInstance;
    }

    public void setDebugMode(boolean debug) {
        mDebugMode = debug;
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        mListener = listener;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("onlineconfig_agent_online_setting_" + context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    public String getConfigParams(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    /**
     * Fetches the parameters off the main thread, replaces the kept ones and then tells the
     * listener on the main thread. With no answer the kept parameters stay and nobody is told.
     */
    public void updateOnlineConfig(Context context) {
        final Context appContext = context.getApplicationContext();
        final String appkey;
        try {
            Bundle meta = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            appkey = meta == null ? null : String.valueOf(meta.get("UMENG_APPKEY"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info " + e);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(CONFIG_URL + appkey).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "online config not updated: HTTP " + response.code());
                        return;
                    }
                    final JSONObject json = new JSONObject(response.body().string());
                    SharedPreferences.Editor editor = getPreferences(appContext).edit().clear();
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        editor.putString(key, json.optString(key));
                    }
                    editor.commit();
                    if (mDebugMode) {
                        Log.i(TAG, "online config updated: " + json.length() + " params");
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onDataReceived(json);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "online config not updated: " + e);
                }
            }
        }.start();
    }
}
