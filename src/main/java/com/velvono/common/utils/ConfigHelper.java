/*
 * Reads feature switches from Umeng online config and keeps local settings in a private
 * SharedPreferences file named Config. Static checks read a config value and either compare it
 * with fixed text or, through isInclude, look for the app's version ID inside it. The singleton
 * from GetInstance wraps the preferences with one shared editor, so setters stage changes that
 * reach storage only on commit. It also keeps per-key lists of JSON objects, stored both in
 * preferences and in a file, ranked by an order field that rises on each put and capped in size.
 */
package com.velvono.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvono.common.umeng.UMengUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigHelper {
    public static final int AD_TYPE_QQ = 0;
    public static final int AD_TYPE_ADVIEW = 1;
    private static final String TAG = "ConfigHelper";
    public static String shareText = "";
    public RemoveAdInfo mRemoveAdInfo;
    private static boolean showkey = false;
    private static String PREF_NAME = "Config";
    protected SharedPreferences mSettings;
    /**
     * Shared by every setter; saveKey, putBoolean and removeKey only stage changes until commit()
     * runs.
     */
    protected SharedPreferences.Editor mEditor;
    private Context mContext;
    private static ConfigHelper mInstance = null;
    public static String PAGE_INDEX = "page_index";
    public static String PAGE_PAYED = "page_payed";


    public static final String getShareTxt(Context context) {
        String share = UMengUtil.loadUmConfigure(context, "share_txt");
        // Priority is the online share_txt value, then the static shareText if a caller set it,
        // then the built-in text.
        if (share == null || share.length() <= 0) {
            if (shareText.length() > 0)
                share = shareText;
            else share = "[激动]安卓软件@示例应用 下载地址http://share.example/app";
        }
        return share;
    }

    public static boolean isDebug() {
        return showkey;
    }

    public static void ShowKey(Context ctx) {
        // The flag is reset first so each call decides anew. It turns on only when the device IMEI
        // followed by a semicolon occurs in the list, and a non-empty showkey_imei value replaces
        // the built-in list.
        ConfigHelper.showkey = false;
        String imei = Utils.getIMEINumber(ctx.getApplicationContext());
        String imeiSimulate = "864895023119363;868930023511685;";
        String imeidef = imeiSimulate + "000000000000000;355136053679380;865166021403483;359116032388713;353712053262880;357748058687982;862555021323597;864387020368268";
        imeidef = UMengUtil.loadUmConfigure(ctx, "showkey_imei", imeidef);
        if (imeidef.contains(imei + ";")) {
            ConfigHelper.showkey = true;
            Utils.ToastShow(ctx, "开启调试模式");
        }
    }

    public static boolean isAnzhi(Context context) {
        return Utils.getVersionID(context).contains("anzhi");
    }

    public static boolean isAdBottom(Context context) {
        String str = UMengUtil.loadUmConfigure(context, "ad_position");
        // Only the exact value top moves ads up; an empty value or any other text keeps them at
        // the bottom.
        if (str != null && str.length() > 0 && str.equals("top")) {
            return false;
        }
        return true;
    }

    public static int getPercentOtherAD(Context context) {
        String str = UMengUtil.loadUmConfigure(context, "percent_nojuhe");
        // -1 means unset; non-numeric text makes Integer.parseInt throw NumberFormatException to
        // the caller.
        if (str != null && str.length() > 0)
            return Integer.parseInt(str);
        return -1;
    }

    public static boolean isVIP(Context context) {
        if (ConfigHelper.GetInstance(context).loadKey("vip").equals("1")) {
            return true;
        }
        return ConfigHelper.isInclude(context, "versions_vip", false);
    }

    public static boolean isMainPageVIP(Context context) {
        return ConfigHelper.isInclude(context, "vip_main_page", true);
    }

    public static boolean isAdview(Context context) {
        return ConfigHelper.isInclude(context, "versions_adviews", false);
    }

    public static boolean isAdBottomVersion(Context context) {
        return ConfigHelper.isInclude(context, "versions_ad_bottom", false);
    }


    public RemoveAdInfo getRemoveAdInfo() {
        // Built once per instance and then reused; since GetInstance keeps one instance, later
        // changes to remove_ad_info are not seen in this process.
        if (mRemoveAdInfo != null) return mRemoveAdInfo;
        String str = UMengUtil.loadUmConfigure(mContext, "remove_ad_info");
        if (str != null && str.length() > 0) {
            mRemoveAdInfo = new RemoveAdInfo(str);
        } else {
            mRemoveAdInfo = new RemoveAdInfo();
        }
        return mRemoveAdInfo;
    }

    public static boolean isHideMyApps(Context context) {
        return ConfigHelper.isInclude(context, "versions_hide_my_apps", false);
    }

    public static String getAdtype(Context context) {
        String str = UMengUtil.loadUmConfigure(context, "ad_type");
        if (str == null || str.length() == 0)
            str = "default";
        return str;
    }

    private static boolean isInclude(Context context, String key, boolean defaultvalue) {
        // The value is matched as text, not parsed: the result is true when it contains the word
        // all in double quotes, or the version ID in double quotes. With ["v12"], ID v12 matches
        // but v1 does not, because the closing quote must follow; an exception from getVersionID
        // gives false.
        String values = UMengUtil.loadUmConfigure(context, key);
        if (values.contains("\"all\""))
            return true;
        if (values != null && values.length() != 0) {
            try {
                String versionName = Utils.getVersionID(context);
                if (values.contains("\"" + versionName + "\"")) {
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        } else {
            return false;
        }
    }

    public static ConfigHelper GetInstance(Context context) {
        // Created on the first call from the application context, so the static instance holds no
        // Activity; later calls return it whatever context they pass.
        if (mInstance == null)
            mInstance = new ConfigHelper(context.getApplicationContext());
        return mInstance;
    }

    public boolean commit() {
        return mEditor.commit();
    }

    public String loadKey(String key) {
        return mSettings.getString(key, "");
    }

    public String loadKey(String key, String defalut) {
        return mSettings.getString(key, defalut);
    }

    public int loadNumberKey(String key) {
        String str = mSettings.getString(key, "");
        // Absent and empty values both give -1; other non-numeric text throws
        // NumberFormatException.
        if (str.length() == 0)
            return -1;
        return Integer.valueOf(str);
    }

    public void saveKey(String key, String value) {
        mEditor.putString(key, value);
    }

    public void removeKey(String key) {
        mEditor.remove(key);
    }

    public boolean loadBoolean(String key, boolean defValue) {
        return mSettings.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    private ConfigHelper(Context context) {
        this.mContext = context;
        if (context == null) {
            MLOG.e(TAG, "the context point is null");
        }
        mSettings = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
    }


    public boolean isFullScreen() {
        boolean result = loadBoolean("full_screen", false);
        MLOG.d(TAG, "isFullScreen" + result);
        return result;
    }

    public void setFullScreen(boolean value) {
        putBoolean("full_screen", value);
        MLOG.d(TAG, "setFullScreen" + value);
        commit();
    }

    public boolean isFirstInstall() {
        String versionName = Utils.getVersion(mContext);
        // Keyed by the installed version name: the first call for a version returns true and
        // commits false, so for version 2.3 every later call returns false. Only the first caller
        // sees true.
        boolean result = loadBoolean(versionName, true);
        putBoolean(versionName, false);
        commit();
        return result;
    }

    public boolean isSwitchEnable(String key, boolean defalut) {
        return loadBoolean(key, defalut);
    }

    public void setSwitchEnable(String key, boolean enable) {
        putBoolean(key, enable);
        commit();
    }

    public void onSwitchClick(String key, boolean defaultvalue) {
        boolean result = isSwitchEnable(key, defaultvalue);
        setSwitchEnable(key, !result);
    }

    public JSONArray getJsonArray(String key) {
        String json = loadKey(key);
        // The preference copy wins; the file copy in DIR_JSON_DATE is read only when the
        // preference is empty.
        if (json == null || json.length() == 0) {
            BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_JSON_DATE, key);
            byte[] bytes = bt.getBytesFromFile();
            if (bytes != null)
                json = new String(bt.getBytesFromFile());
        }
        JSONArray result = null;
        if (json != null && json.length() >= 0) {
            try {
                MLOG.i(TAG, "getJsonArray" + json);
                result = new JSONArray(json);
            } catch (Exception e) {
            }
        }
        // Parse failures and missing data both end here, so the result is never null.
        if (result == null)
            result = new JSONArray();
        return result;
    }

    public Vector<JSONObject> getJsonArrayByOrder(String key) {
        Vector<JSONObject> result = new Vector<JSONObject>();
        JSONArray jarray = getJsonArray(key);
        int n = jarray.length();
        for (int i = 0; i < n; i++) {
            // Non-object elements become null, and the comparator treats null as equal to
            // anything.
            JSONObject jobj = jarray.optJSONObject(i);
            result.add(jobj);
        }
        // Sorted by descending order, newest put first, so orders 3, 7, 5 come out as 7, 5, 3.
        Collections.sort(result, JsonComparator.getInstance());
        return result;
    }

    public void putJsonObject(String key, JSONObject jobjin) {
        MLOG.i(TAG, "putJsonObject" + jobjin.toString());
        try {
            // optString gives "" for a missing key, so objects without a key match each other.
            String inkey = jobjin.optString("key");
            JSONObject resultObj = null;
            // 存在元素
            JSONArray jarray = getJsonArray(key);
            int order = 0;
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                if (inkey.equals(jobj.optString("key"))) {
                    resultObj = jobj;
                }
                // One pass finds the element with the same key, the last one if several match,
                // along with the highest order.
                order = Math.max(order, jobj.optInt("order"));
            }
            // Stored orders 1, 4, 2 give 5, which ranks this entry newest.
            order += 1;
            if (resultObj != null) {
                // A matched entry keeps its own fields and only gets the new order; otherwise the
                // caller's object is given the order and appended.
                resultObj.remove("order");
                resultObj.put("order", order);
            } else {
                jobjin.put("order", order);
                jarray.put(jobjin);
            }
            MLOG.i(TAG, "putJsonObject save " + jarray.toString());
            saveKey(key, jarray.toString());
            commit();
            BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_JSON_DATE, key);
            bt.saveByte(jarray.toString().getBytes());
            int max = 100;
            // Past 100 entries the list is cut to the 50 newest. The saves above must come first,
            // because getJsonArrayByOrder reloads from storage, not from jarray.
            if (jarray.length() > max) {
                MLOG.i(TAG, "delte_old");
                jarray = new JSONArray();
                Vector<JSONObject> js = getJsonArrayByOrder(key);
                for (int i = 0; i < max / 2; i++) {
                    jarray.put(js.get(i));
                }
                MLOG.i(TAG, "putJsonObject save " + jarray.toString());
                saveKey(key, jarray.toString());
                commit();
                BitmapToolkit bt1 = new BitmapToolkit(BitmapToolkit.DIR_JSON_DATE, key);
                bt1.saveByte(jarray.toString().getBytes());
            }
        } catch (Exception e) {
        }
    }

    public static class JsonComparator implements Comparator<JSONObject> {
        private static JsonComparator comparator = null;

        public static JsonComparator getInstance() {
            if (comparator == null)
                comparator = new JsonComparator();
            return comparator;
        }

        @Override
        public int compare(JSONObject object1, JSONObject object2) {
            if (object1 == null || object2 == null) return 0;
            // The arguments are passed swapped, so a larger order sorts first; compareInt compares
            // directly instead of subtracting, so it cannot overflow.
            return compareInt(object2.optInt("order"), object1.optInt("order"));
        }

        private int compareInt(int o1, int o2) {
            return o1 > o2 ? 1 : o1 < o2 ? -1 : 0;
        }
    }

    /**
     * Non-static inner class, so it needs a ConfigHelper instance; getRemoveAdInfo creates it.
     */
    public class RemoveAdInfo {
        public boolean enable = false;
        public String key = null;
        public String des = null;
        public float moneys[] = null;
        public String warn = null;

        public RemoveAdInfo() {
            enable = false;
            key = null;
            des = null;
            moneys = null;
            warn = null;
        }

        public RemoveAdInfo(String json) {
            try {
                JSONObject jobj = new JSONObject(json);
                enable = jobj.optBoolean("enable");
                key = jobj.optString("key");
                des = jobj.optString("des");
                warn = jobj.optString("warn");
                JSONArray array = jobj.optJSONArray("money");
                // Each entry is parsed from its string form, so ["1.5","3"] gives 1.5 and 3. A
                // missing money array leaves array null and the length call throws; that, or a
                // non-numeric entry, lands in the catch, which clears enable while key, des and
                // warn keep what was already read.
                moneys = new float[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    moneys[i] = Float.parseFloat(array.getString(i));
                }
            } catch (Exception e) {
                enable = false;
            }
        }
    }
}
