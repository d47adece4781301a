/*
 * Wraps Umeng analytics and online configuration, and turns a remote config value into an in-app
 * update prompt. Lookups go through loadUmConfigure, which returns the agent's current parameter
 * or an empty string, and the typed helpers compare that text with fixed values. For updates,
 * showUpdate parses the JSON in update_info_newest and compares its version with the installed
 * one. When the installed version is older, getUpdateView opens a CustomDialogActivity whose
 * buttons download or copy the path. The static mCheckUpdated flag gates the one-time check for
 * the whole process.
 */
package com.velvono.common.umeng;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.RunnableJson;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.CustomDialogActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class UMengUtil {
    private static final String TAG = "UmengUtil";
    /**
     * Static, so once checkUpdate(Activity) or noCheckUpdate sets it, later checkUpdate(Activity)
     * calls do nothing until the process restarts.
     */
    private static boolean mCheckUpdated = false;
    public static final String EVENT_CALL = "event_call";

    public static void init(Context ctx) {
        Context appContext = ctx.getApplicationContext();
        updateOnlineConfig(appContext);
    }

    public static boolean isUpdateEnable(Context context) {
        // Only the exact text "on" enables the update; an absent key reads as "" and gives false.
        return loadUmConfigure(context, "update").equals("on");
    }

    public static boolean isUpdateInBrowser(Context context) {
        return loadUmConfigure(context, "update_in_browser").equals("on");
    }

    public static void noCheckUpdate() {
        mCheckUpdated = true;
    }

    public static void checkUpdate(final Activity mThis) {
        if (!mCheckUpdated) {
            mCheckUpdated = true;
            checkUpdate(mThis, false);
        }
    }

    public static void checkUpdate(final Activity mThis, boolean checkNewest) {
        // Reads the value the agent holds now without waiting for a fetch; an empty value makes
        // showUpdate do nothing.
        String config = loadUmConfigure(mThis, "update_info_newest", "");
        if (showUpdate(mThis, config)) {
        }
    }

    private static void checkNeweast(final Activity mThis) {
        // runAfterConfigureLoadDone can call back twice, once on data and once after 500 ms, so
        // the prompt logic may run twice; each run rereads the stored value instead of using the
        // callback's JSON.
        runAfterConfigureLoadDone(mThis, new RunnableJson() {
            @Override
            public void run(JSONObject jsonObject) {
                mThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String config = loadUmConfigure(mThis, "update_info_newest", "");
                        showUpdate(mThis, config);
                    }
                });
            }
        });
    }

    private static boolean showUpdate(Activity mThis, String config) {
        int length = config.length();
        try {
            // Needs the string keys content, path and version; a missing key or malformed text
            // throws JSONException, which the catch swallows, so no prompt appears.
            if (length > 0) {
                JSONObject jobj = new JSONObject(config);
                String content = jobj.getString("content");
                String path = jobj.getString("path");
                String version = jobj.getString("version");
                String cVersion = Utils.getVersion(mThis);
                int result = compareVersion(cVersion, version);
                MLOG.d(TAG, "version" + cVersion + "compareTo" + version + "=" + result);
                Bundle updateInfo = new Bundle();
                // Negative means the installed version is older: installed 1.9 against remote 1.10
                // shows the dialog, while an equal or newer install takes the else branch and only
                // copies the path.
                if (result < 0) {
                    updateInfo.putString("updateLog", content);
                    updateInfo.putString("path", path);
                    updateInfo.putString("version", version);
                    getUpdateView(mThis, updateInfo);
                } else {
                    Utils.copyToClipboard(mThis, path, "");
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Compares dotted versions part by part, numbers as numbers, so 1.10 is newer than 1.9; a
     * missing part counts as 0.
     */
    private static int compareVersion(String cVersion, String version) {
        String[] c = cVersion.split("\\.");
        String[] v = version.split("\\.");
        for (int i = 0; i < c.length || i < v.length; i++) {
            String cPart = i < c.length ? c[i] : "0";
            String vPart = i < v.length ? v[i] : "0";
            // Numeric parts compare by value and others as strings: 1.2 against 1.2.0 pads the
            // third part with 0 and returns 0, and 2.0a against 2.0b compares 0a with 0b, giving a
            // negative result. A part too long for a long makes Long.valueOf throw
            // NumberFormatException.
            int result = cPart.matches("\\d+") && vPart.matches("\\d+")
                    ? Long.valueOf(cPart).compareTo(Long.valueOf(vPart)) : cPart.compareTo(vPart);
            if (result != 0)
                return result;
        }
        return 0;
    }

    public static void getUpdateView(Context contextIn, Bundle updateInfo) {
        final Context context = contextIn.getApplicationContext();
        final String version = updateInfo.getString("version");
        final String log = updateInfo.getString("updateLog");
        final String path = updateInfo.getString("path");

        // A non-empty preference named update_later plus the version hides the prompt for that
        // version only, so update_later2.1 blocks 2.1 but not 2.2.
        String flag = ConfigHelper.GetInstance(context).loadKey("update_later" + version);
        if (updateInfo.getString("version") != null && flag != null && flag.length() > 0) {
            return;
        }
        // The view is handed to CustomDialogActivity.setCustonView and the activity is started
        // first; the title, text and click listeners are then set on that same view object.
        View updateView = View.inflate(context, R.layout.alert_update, null);
        CustomDialogActivity.setCustonView(updateView);
        CustomDialogActivity.viewActivityNewTaskNoHistory(context, CustomDialogActivity.class);
        TextView tvtitle = (TextView) updateView.findViewById(R.id.txt_title);
        tvtitle.setText(Utils.getAppName(contextIn) + version);
        TextView tv = ((TextView) updateView.findViewById(R.id.txt_content));
        // Adds a line break before each asterisk, so "*fix*new" becomes "\n*fix\n*new".
        tv.setText(log.replace("*", "\n*"));
        updateView.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startDownload(context, path,
                        "下载" + Utils.getAppName(context) + version + "完成", log
                );
                CustomDialogActivity.finishActivity();
            }
        });

        updateView.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.copyToClipboard(contextIn, path,
                        "最新版下载地址复制成功");
                CustomDialogActivity.finishActivity();
            }
        });
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onEvent(Context context, String event_id) {
        MobclickAgent.onEvent(context, event_id);
    }

    public static void onEvent(Context context, String event_id, String label) {
        MobclickAgent.onEvent(context, event_id, label);
    }

    public static void updateOnlineConfig(Context ctx, UmengOnlineConfigureListener listener) {
        OnlineConfigAgent.getInstance().setDebugMode(true);
        OnlineConfigAgent.getInstance().setOnlineConfigListener(listener);
        updateOnlineConfig(ctx);
    }

    public static void updateOnlineConfig(Context context) {
        OnlineConfigAgent.getInstance().updateOnlineConfig(context);
    }

    public static String loadUmConfigure(Context context, String configeName) {
        OnlineConfigAgent.getInstance().setDebugMode(true);
        // A null from the agent becomes "", so callers can test the length or call equals
        // directly.
        String umData = OnlineConfigAgent.getInstance().getConfigParams(context, configeName);
        if (umData == null)
            umData = "";
        return umData;
    }

    public static void runAfterConfigureLoadDone(final Activity act, final RunnableJson runnabe) {
        updateOnlineConfig(act, new UmengOnlineConfigureListener() {
            @Override
            public void onDataReceived(final JSONObject jsonObject) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runnabe.run(jsonObject);
                    }
                });
            }
        });
        // 500毫秒后不论配置是否已到达，都以空配置执行回调
        Handler h = new Handler();
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread, and the fallback runs there. The
        // callback can therefore run twice, once with the real data and once with an empty object,
        // in either order.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                runnabe.run(new JSONObject());
            }
        }, 500);
    }

    public static String loadUmConfigure(Context context, String configeName, String defaultValue) {
        String umData = loadUmConfigure(context, configeName);
        // An empty string counts as missing, so a key set to "" also yields defaultValue.
        if (umData.length() == 0)
            umData = defaultValue;
        return umData;
    }

    public static String loadUmConfigureCacheOrRemote(Context context, String configeName) {
        String umData = loadUmConfigure(context, configeName);
        MLOG.i(TAG, "umData " + configeName + ": " + umData);
        if (umData == null || umData.length() == 0) {
            // Falls back to a bundled asset named after the key, so key ads reads ads.json,
            // decoded with the platform default charset; when no bytes come back, the empty string
            // is returned.
            byte[] bytes = BitmapToolkit.getByteArrayFromAsserts(context, configeName + ".json");
            if (bytes != null) {
                umData = new String(bytes);
            }
        }
        return umData;
    }
}
