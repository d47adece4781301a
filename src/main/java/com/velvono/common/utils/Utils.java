/*
 * Static helpers for an Android app: app version and channel lookup, device identifiers, toasts
 * and view visibility, market, install and download intents, asset-first image and byte loading
 * that falls back to BitmapToolkit, ringtone setting through MediaStore, and text formatting for
 * counts, durations and relative times. The class keeps shared static state: a versionID cached on
 * first use, the display Rect that getDisplayRect writes and the side helpers read, a lazily
 * created clipboard manager, and one wake lock used by WakeLockOn and WakeLockOff. startDownload
 * enqueues a DownloadManager request, then listener registers a receiver that calls installApk
 * once that download id completes. setSound calls doSetSound, inserts a media row when no row
 * matched the path, then calls doSetSound again.
 */
package com.velvono.common.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvono.common.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * Filled on the first getVersionID call and not reset afterwards, so later calls return the
     * first value whatever context they pass.
     */
    private static String versionID;
    /**
     * Overwritten by every getDisplayRect call; GetDisplayRectMaxSide and GetDisplayRectMinSide
     * call getDisplayRect first so they read fresh metrics.
     */
    private static Rect mDisplayRect = null;
    /**
     * getVersionKey falls back to this value when the channel meta-data is missing or empty, and
     * that fallback is what makes isDebug return true.
     */
    public static final String DEBUG_VERSION_KEY = "debug";
    /**
     * Created from the first context passed to copyToClipboard and reused on every later call.
     */
    private static ClipboardManager CMB;
    public static final int TYPE_APPS = 0;
    public static final int TYPE_TAOBAO_BANNER = 1;
    public static final int TYPE_TAOBAO_RECT = 2;
    public static String aboutFontColor = "#aaffffff";
    public static String appsFontColor = "#333333";

    public static boolean isDevicePolicyManagerEnable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isAbove4() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Hides the view when content is null and shows it otherwise; setGone tolerates a null view,
     * but setText is called on tv directly whenever content is non-null.
     */
    public static void setText(TextView tv, Spanned content) {
        setGone(tv, null == content);
        if (null != content) tv.setText(content);
    }

    /**
     * Returns null for a null or empty string and for any string containing the substring null
     * anywhere, so setText will hide the view; "a <b>x</b>" becomes a Spanned with bold x.
     */
    public static Spanned getSpannedText(String content) {
        return exist(content) && !content.contains("null") ? Html.fromHtml(content) : null;
    }

    /**
     * Math.random is in [0,1), so size * random is below size; the clamps cover size 0 or
     * negative, which both give 0. Example: size 5 and random 0.73 give 3.65, cast to 3.
     */
    public static int getRandomIndex(int size) {
        int index = (int) (size * Math.random());
        if (index >= size) index = size - 1;
        if (index < 0) index = 0;
        return index;
    }

    /**
     * Same index scheme as getRandomIndex; a null or empty vector returns null instead of an
     * index.
     */
    public static Object getRandomObject(Vector<Object> objs) {
        Object o = null;
        if (objs != null && objs.size() != 0) {
            int size = objs.size();
            int index = (int) (size * Math.random());
            if (index >= size) index = size - 1;
            if (index < 0) index = 0;
            o = objs.get(index);
        }
        return o;
    }

    /**
     * Shows nothing for null or empty text; the toast's own view gets the black_alpha_deep
     * background colour before it is shown.
     */
    public static void ToastShow(Context c, String t) {
        if (exist(t)) {
            Toast toast = Toast.makeText(c, t, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundColor(c.getResources().getColor(R.color.black_alpha_deep));
            toast.show();
        }
    }

    /**
     * Unlike ToastShow there is no empty-text check, so an empty string still shows a long toast.
     */
    public static void ToastShowLong(Context c, String t) {
        Toast toast = Toast.makeText(c, t, Toast.LENGTH_LONG);
        toast.getView().setBackgroundColor(c.getResources().getColor(R.color.black_alpha_deep));
        toast.show();
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersion(Context context) {
        // Returns the manifest versionName of this package, or an empty string when the package
        // lookup throws.
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Reads the package name back from PackageInfo for this context's own package; an empty string
     * on lookup failure.
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            packageName = "";
        }
        return packageName;
    }

    public static String getStr(Context c, int id) {
        return c.getResources().getString(id);
    }

    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    /**
     * getVersionKey never returns null because it substitutes DEBUG_VERSION_KEY, so equals is
     * called on a real string.
     */
    public static boolean isDebug(Context c) {
        return getVersionKey(c).equals(DEBUG_VERSION_KEY);
    }

    /**
     * Built once: version "2.1" with channel key "debug" gives "2.1.debug"; the result is logged
     * on every call.
     */
    public static String getVersionID(Context c) {
        if (versionID == null) {
            versionID = getVersion(c);
            String key = getVersionKey(c);
            if (key != null && key.length() > 0) {
                versionID += "." + key;
            }
        }
        MLOG.i(TAG, "getVersionID=" + versionID);
        return versionID;
    }

    public static String getVersionKey(Context c) {
        // Reads a channel name from the manifest meta-data; a missing or empty value is replaced
        // by "debug".
        String key = ManifestMetaData.getString(c, "UMENG_CHANNEL");
        if (key == null || key.length() == 0) key = DEBUG_VERSION_KEY;
        return key;
    }

    /**
     * 在应用市场打开本应用
     *
     * @param context
     */
    public static void starInMarket(Context context) {
        // Builds a market details URI for this app's package; the new-task flag lets a
        // non-Activity context start it, and a toast is shown when no activity can handle the
        // intent.
        String pname = context.getApplicationInfo().packageName;
        Intent mMarketintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + pname));
        mMarketintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isExistIntent(context, mMarketintent))
            context.startActivity(mMarketintent);
        else
            ToastShow(context, "未找到合适的市场软件");
    }

    /**
     * 在应用市场打开指定应用
     *
     * @param context
     */
    public static void starInMarket(Context context, String pname) {
        // Same market lookup for any package name, but without the new-task flag set by the
        // one-argument overload.
        Intent mMarketintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + pname));
        if (isExistIntent(context, mMarketintent))
            context.startActivity(mMarketintent);
        else
            ToastShow(context, "未找到合适的市场软件");
    }

    /**
     * Returns an empty string when there is no wifi service; otherwise the wifi MAC address, and
     * when that is null, the telephony device id instead.
     */
    public static String getLocalMacAddress(Context context) {
        String mac = "";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            mac = "";
        } else {
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
            if (mac == null) {
                TelephonyManager mTelephonyMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                mac = mTelephonyMgr.getDeviceId();
            }
        }
        return mac;
    }

    /**
     * android 获取机身的IMEI码
     */
    public static String getIMEINumber(Context context) {
        // Exceptions from the telephony lookup are swallowed; a null or empty device id is
        // replaced by the Settings.Secure ANDROID_ID.
        String result = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            result = mTelephonyMgr.getDeviceId();
        } catch (Exception e) {
        }
        if (!Utils.exist(result)) {
            result = Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        return result;
    }

    /**
     * Returns false and starts nothing when the file is missing; true only means the
     * package-installer intent was started, not that installation finished.
     */
    public static boolean installFile(String filepath, Context context) {
        boolean result = false;

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        File file = new File(filepath);
        if (file.exists()) {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * 是否安装了某一软件
     *
     * @param context
     * @param packet
     * @return
     */
    public static boolean isPacketExit(Context context, String packet) {
        // True when a PackageInfo lookup for the name succeeds; NameNotFoundException is printed
        // and mapped to false.
        PackageManager pms = context.getPackageManager();
        try {
            pms.getPackageInfo(packet, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 判断intent是否能用
     */
    public static boolean isExistIntent(Context context, Intent i) {
        // True when at least one activity resolves the intent; the starInMarket overloads check
        // this before startActivity so a missing handler becomes a toast.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(i,
                PackageManager.GET_META_DATA);
        return infos.size() > 0;
    }

    /**
     * 判断intent是否为原生应用
     */
    public static String getSystemIntent(Context context, Intent i) {
        // Walks the resolving activities and returns the first package name containing
        // ".android.", e.g. "com.android.settings"; null when none matches or the query throws.
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> infos = packageManager.queryIntentActivities(i,
                    PackageManager.GET_META_DATA);
            if (infos != null) {
                Iterator<ResolveInfo> iterator = infos.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo info = iterator.next();
                    String packageName = info.activityInfo.packageName;
                    if (packageName.contains(".android.")) return packageName;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String takeScreenShot(Activity act, String name) {
        // Captures the activity's root content view rather than the whole window.
        return takeScreenShot(act, act.findViewById(android.R.id.content), name);
    }

    /**
     * Turns on the view's drawing cache and reads it; a null bitmap shows a failure toast and
     * returns null, otherwise the bitmap is saved as name + current millis + ".jpg" under
     * DIR_DEFAULT + "ScreenShot/" and that full path is returned.
     */
    public static String takeScreenShot(Context ctx, View view, String name) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap contentBmp = view.getDrawingCache();
        if (contentBmp == null) {
            ToastShow(ctx, s(ctx, R.string.dlg_screenshot) + s(ctx, R.string.dlg_fail));
            return null;
        } else {
            String fileName = name + System.currentTimeMillis() + ".jpg";
            BitmapToolkit.saveBitmap(contentBmp, BitmapToolkit.DIR_DEFAULT + "ScreenShot/", fileName);
            return BitmapToolkit.DIR_DEFAULT + "ScreenShot/" + fileName;
        }
    }

    /**
     * 获取系统信息
     *
     * @param ctx
     * @param gap
     * @return
     */
    public static String getSystemInfo(Context ctx, String gap) {
        String result = "";
        try {
            TelephonyManager systemService = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Joins model, SDK string and release with gap, e.g. gap "|" gives MODEL|SDK|RELEASE;
            // an empty string only when this throws.
            result = Build.MODEL + gap + Build.VERSION.SDK + gap
                    + Build.VERSION.RELEASE;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * suff like .runes .letter
     */
    public static Bitmap loadBitmap(String url, String suff, Context context) {
        // An empty dir makes the overload below look at the asset root.
        return loadBitmap(url, suff, "", context);
    }

    /**
     * The cache name comes from BitmapToolkit using suff plus ".png" for ".runes" or ".jpg"
     * otherwise, e.g. ".letter" becomes ".letter.jpg"; assets under dir are tried first and
     * loadBitmapNetOrLocal only on a miss. A null url or context returns null, and suff must be
     * non-null.
     */
    public static Bitmap loadBitmap(String url, String suff, String dir, Context context) {
        Bitmap bmp = null;
        if (url != null && context != null) {
            MLOG.i(TAG, "loadBitmap  suff:" + suff + " url:" + url);
            String type = ".jpg";
            if (suff.equals(".runes")) type = ".png";
            BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT, url, "", suff + type);
            if (dir != null && dir.length() > 0) {
                bmp = BitmapToolkit.getBitmapFromAssert(context, dir + "/" + bt.getFileName());
            } else {
                bmp = BitmapToolkit.getBitmapFromAssert(context, bt.getFileName());
            }

            if (bmp == null) {
                MLOG.i(TAG, "NO IN ASSERT " + url);
                bmp = bt.loadBitmapNetOrLocal();
            }
        }
        return bmp;
    }

    /**
     * Uses filename as the output name and looks in the assets' img folder before falling back to
     * BitmapToolkit's network or local load.
     */
    public static Bitmap loadFile(String url, String filename, Context context) {
        Bitmap bmp = null;
        if (url != null && context != null) {
            MLOG.i(TAG, "loadBitmap :" + filename + " url:" + url);
            BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT, url, "", "");
            bt.setOutPutFileName(filename);
            bmp = BitmapToolkit.getBitmapFromAssert(context, "img/" + bt.getFileName());

            if (bmp == null) {
                MLOG.i(TAG, "NO IN ASSERT " + url);
                bmp = bt.loadBitmapNetOrLocal();
            }
        }
        return bmp;
    }

    /**
     * suff like .runes .letter
     */
    public static Drawable loadDrawable(String url, String suff, Context context) {
        return loadDrawable(url, suff, "", context);
    }

    /**
     * Same naming and asset lookup as loadBitmap; on an asset miss the file is downloaded only if
     * not already present, then decoded from its absolute path.
     */
    public static Drawable loadDrawable(String url, String suff, String dir, Context context) {
        Drawable bmp = null;
        if (url != null && context != null) {
            MLOG.i(TAG, "loadBitmap  suff:" + suff + " url:" + url);
            String type = ".jpg";
            if (suff.equals(".runes")) type = ".png";
            BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT, url, "", suff + type);
            if (dir != null && dir.length() > 0) {
                bmp = BitmapToolkit.getDrawableFromAsserts(context, dir + "/" + bt.getFileName());
            } else {
                bmp = BitmapToolkit.getDrawableFromAsserts(context, bt.getFileName());
            }
            if (bmp == null) {
                MLOG.i(TAG, "NO IN ASSERT " + url);
                if (!bt.isExist()) bt.downloadToFile();
                bmp = BitmapToolkit.getDrawableFromFile(bt.getAbsolutePath());
            }
        }
        return bmp;
    }

    /**
     * Asset root only and no null checks on url or context; falls back to loadBytesNetOrLocal when
     * the asset bytes are null.
     */
    public static byte[] loadBytes(String url, String suff, Context context) {
        MLOG.i(TAG, "loadBitmap  suff:" + suff + " url:" + url);
        String type = ".jpg";
        if (suff.equals(".runes")) type = ".png";
        BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT, url, "", suff + type);
        byte[] bytes = BitmapToolkit.getByteArrayFromAsserts(context, bt.getFileName());
        if (bytes == null) {
            MLOG.i(TAG, "NO IN ASSERT " + url);
            bytes = bt.loadBytesNetOrLocal();
        }
        return bytes;
    }

    /**
     * Refreshes the shared rect, then picks the larger side; a 1080 x 1920 display gives 1920.
     */
    public static int GetDisplayRectMaxSide(Context mContext) {
        getDisplayRect(mContext);
        int maxSide = mDisplayRect.height() > mDisplayRect.width() ?
                mDisplayRect.height() : mDisplayRect.width();
        return maxSide;
    }

    /**
     * Same refresh, smaller side: 1080 for a 1080 x 1920 display.
     */
    public static int GetDisplayRectMinSide(Context mContext) {
        getDisplayRect(mContext);
        int minSide = mDisplayRect.height() < mDisplayRect.width() ?
                mDisplayRect.height() : mDisplayRect.width();
        return minSide;
    }

    /**
     * Builds a fresh Rect from the resources' display metrics and stores it in mDisplayRect before
     * returning it.
     */
    public static Rect getDisplayRect(Context mContext) {
        DisplayMetrics displayMetrics = mContext.getResources()
                .getDisplayMetrics();
        int h = displayMetrics.heightPixels;
        int w = displayMetrics.widthPixels;
        mDisplayRect = new Rect(0, 0, w, h);
        return mDisplayRect;
    }

    /**
     * Decodes the asset bytes as GB2312; a null byte array makes the String constructor throw,
     * which is caught, so the result is an empty string.
     */
    public static String getStringFromAssertAnsi(Context mContext, String filename) {
        String str = "";
        try {
            str = new String(BitmapToolkit.getByteArrayFromAsserts(mContext, filename), "GB2312");
        } catch (Exception e) {
        }
        return str;
    }

    public static String getStringFromAssertUTF(Context mContext, String filename) {
        String str = "";
        try {
            // Uses the platform default charset rather than naming one.
            str = new String(BitmapToolkit.getByteArrayFromAsserts(mContext, filename));
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Uses the text ClipboardManager; the confirmation toast appears only when msg is non-empty,
     * because ToastShow skips empty text.
     */
    public static void copyToClipboard(Context context, String str, String msg) {
        if (null == CMB)
            CMB = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CMB.setText(str);
        ToastShow(context, msg);
    }

    /**
     * Recycles each non-null bitmap not already recycled and then empties the caller's vector, so
     * none of these bitmaps may be drawn afterwards.
     */
    public static void recycleADBmps(Vector<Bitmap> mBmps) {
        if (mBmps != null) {
            for (Bitmap bmp : mBmps) {
                if (bmp != null && !bmp.isRecycled()) bmp.recycle();
            }
            MLOG.i(TAG, "recycle ad bmps = " + mBmps.size());
            mBmps.removeAllElements();
        }
    }

    /**
     * GBK-encodes the key and puts it in place of the "xxxx" placeholder in the search template;
     * if encoding throws, the raw key is inserted.
     */
    public static String getBaiKeUrl(String key) {
        try {
            key = URLEncoder.encode(key, "gbk");
        } catch (Exception e) {
        }
        String str = "http://baike.baidu.com/searchword/?word=xxxx&pic=1&sug=1&enc=gbk";
        return str.replace("xxxx", key);
    }

    // 是否为中国
    public static boolean isChina(Context context) {
        // Later prefix checks overwrite earlier ones: an IMSI starting "46001" gives true, one
        // starting "454" gives false, and a null or empty IMSI stays false.
        Boolean mIsChina = false;
        String imsi = getIMSI(context);
        if (null == imsi || imsi.length() == 0)
            mIsChina = false;
        if (null != imsi) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002"))
                mIsChina = true;
            if (imsi.startsWith("46001"))
                mIsChina = true;
            if (imsi.startsWith("46003"))
                mIsChina = true;
            if (imsi.startsWith("454"))
                mIsChina = false;
        }
        return mIsChina;
    }

    /**
     * 获取IMSI
     *
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        TelephonyManager ts = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // May be null when no SIM is readable, which isChina treats as false.
        String imsi = ts.getSubscriberId();
        return imsi;
    }

    // 振动一下
    public static void Vibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A single 10 ms pulse.
        vibrator.vibrate(10); // 震动10毫秒
    }

    public static void googleMapLocate(Context context, int latitude, int longitude) {
        // Replaces the lat and log placeholders with the integer coordinates; each placeholder
        // appears once in the template.
        String url = "http://ditu.google.cn/maps?hl=zh&mrt=loc&q=lat,log";
        url = url.replace("lat", String.valueOf(latitude)).replace("log", String.valueOf(longitude));
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }

    public static void googleMapLocate(Context context, String q) {
        // q is appended without URL encoding, and the explicit class name targets one maps
        // package's activity, so startActivity throws ActivityNotFoundException when that package
        // is not installed.
        String url = "http://ditu.google.cn/maps?q=" + q;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(0);
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        context.startActivity(intent);
    }

    /**
     * true gives GONE and false gives VISIBLE; a null view is ignored.
     */
    public static void setGone(View view, boolean v) {
        if (null != view) view.setVisibility(v ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets opposite states on the pair, e.g. v true leaves view1 GONE and view2 VISIBLE; nothing
     * happens if either view is null.
     */
    public static void setGone(View view1, View view2, boolean v) {
        if (null != view1 && null != view2) {
            view1.setVisibility(v ? View.GONE : View.VISIBLE);
            view2.setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inverse of setGone: true gives VISIBLE, false gives GONE.
     */
    public static void setVisible(View view, boolean v) {
        if (null != view) view.setVisibility(v ? View.VISIBLE : View.GONE);
    }

    /**
     * true gives INVISIBLE, which keeps the view's layout space, unlike GONE; there is no null
     * check here.
     */
    public static void setInVisible(View view, boolean v) {
        view.setVisibility(v ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * true gives VISIBLE, false INVISIBLE, so the view keeps its space either way.
     */
    public static void setWithVisible(View view, boolean v) {
        view.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * float精度模式
     */
    public static float floatFormat(float value, int size) {
        // The float is widened to its exact binary value before HALF_UP rounding; 1.25f is exact,
        // so floatFormat(1.25f, 1) gives 1.3.
        return new BigDecimal(value).setScale(size, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static double floatFormat(double value, int size) {
        // Rounds the exact binary value: 2.675 is stored as 2.67499999..., so floatFormat(2.675,
        // 2) gives 2.67 rather than 2.68.
        return new BigDecimal(value).setScale(size, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Returns defaultValue for null, empty or unparsable text; "12a" and " 5" both fall back
     * because Integer.parseInt does not trim.
     */
    public static int parseInt(String str, int defaultValue) {
        if (str != null && str.length() != 0) {
            try {
                return Integer.parseInt(str);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static void showSoftInput(Context c, EditText editTxt) {
        // Focus is requested first so the input method has a focused view to attach to.
        editTxt.requestFocus();
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTxt, 0);
    }

    public static void hideSoftInput(Context c, EditText editTxt) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(editTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 本地音乐设置铃声
     *
     * @param path 本地音乐文件路径 如:mnt/sdcard/media/audio/music/ABC.mp3
     * @param type 1:设置为来电铃声,2:设置为短信铃声,4:设置为闹铃
     */
    public static void setSound(Context context, String path, int type) {
        // type is compared against RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and
        // TYPE_ALARM in doSetSound; a missing file only shows a toast.
        File file = new File(path); // 歌曲路径
        if (!file.exists()) {
            ToastShow(context, "音乐文件不存在");
            return;
        }

        // 往媒体中心（数据库）插数据
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        // The first attempt only updates an existing row; when no row has this path, a row holding
        // just the path is inserted and the update is retried, ignoring the retry's result.
        boolean succeed = doSetSound(context, uri, path, type);
        if (!succeed) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DATA, path);
            context.getContentResolver().insert(uri, cv);
            doSetSound(context, uri, path, type);
        }
    }

    public static boolean doSetSound(Context context, Uri uri, String path, int type) {
        // Selects the media rows whose DATA column equals path; column 0 of the first row is taken
        // as the id appended to the content URI.
        Cursor cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DATA, path);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            String _id = cursor.getString(0);

            // 修改媒体中心（数据库）中该文件的铃声类型标记
            cv.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            cv.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
            context.getContentResolver().update(uri, cv, MediaStore.MediaColumns.DATA + "=?", new String[]{path});

            // Appending id 42 yields the audio content URI ending in /42, which becomes the system
            // default for this ringtone type.
            Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
            RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);
            return true;
        }
        // false tells setSound that no media row matched and one must be inserted.
        return false;
    }

    /**
     * format secondToTime
     *
     * @param second
     * @return
     */
    public static String formatSecond(int second) {
        // Example 3725: hours 1, minutes 62 - 60 = 2, seconds 3725 - 120 - 3600 = 5, giving
        // "1时2分5秒"; 59 gives "59秒" and 0 gives "0秒". The comma flag groups digits of large values.
        Integer hours = second / 3600;
        Integer minutes = second / 60 - hours * 60;
        Integer seconds = second - minutes * 60 - hours * 60 * 60;
        String format;
        Object[] array;
        if (hours > 0) {
            format = "%1$,d时%2$,d分%3$,d秒";
            array = new Object[]{hours, minutes, seconds};
        } else if (minutes > 0) {
            format = "%1$,d分%2$,d秒";
            array = new Object[]{minutes, seconds};
        } else {
            format = "%1$,d秒";
            array = new Object[]{seconds};
        }
        return String.format(format, array);
    }

    /**
     * 0 returns an empty string. Under 60 s gives "刚刚"; under 30 minutes gives whole minutes, e.g.
     * 125000 ms gives "2分钟前". Older times use calendar fields: same day "今天 HH:mm", same year and
     * month with day-of-month one less "昨天 HH:mm", same year "M月d日 HH:mm:ss", otherwise the year
     * is included. A future timestamp gives a negative difference and lands in the first branch.
     */
    public static String getTimeState(long timestamp) {
        String s = "";
        if (timestamp != 0 && !"".equals(timestamp)) {
            try {
                if (System.currentTimeMillis() - timestamp < 60 * 1000) {
                    s = "刚刚";
                } else if (System.currentTimeMillis() - timestamp < 30 * 60 * 1000) {
                    s = (System.currentTimeMillis() - timestamp) / 1000 / 60 + "分钟前";
                } else {
                    Calendar now = Calendar.getInstance();
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(timestamp);
                    SimpleDateFormat sdf;
                    if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                            && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                            && c.get(Calendar.DATE) == now.get(Calendar.DATE)) {
                        sdf = new SimpleDateFormat("今天 HH:mm");
                        s = sdf.format(c.getTime());
                    } else if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                            && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                            && c.get(Calendar.DATE) == now.get(Calendar.DATE) - 1) {
                        sdf = new SimpleDateFormat("昨天 HH:mm");
                        s = sdf.format(c.getTime());
                    } else if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                        sdf = new SimpleDateFormat("M月d日 HH:mm:ss");
                        s = sdf.format(c.getTime());
                    } else {
                        sdf = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss");
                        s = sdf.format(c.getTime());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * One lock for the whole process, created from the first context passed to getWakeLock.
     */
    private static PowerManager.WakeLock mWakeLock;

    private static PowerManager.WakeLock getWakeLock(Context ctx) {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held.
            int mode = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
            mWakeLock = pm.newWakeLock(mode, "91zns_wakelock");
        }
        return mWakeLock;
    }

    public static void WakeLockOn(Context ctx) {
        PowerManager.WakeLock wl = getWakeLock(ctx);
        // Wake locks are reference counted by default, so each WakeLockOn needs its own
        // WakeLockOff before the lock is fully released.
        wl.acquire();
    }

    public static void WakeLockOff(Context ctx) {
        try {
            // Does nothing when the lock was never created or is not held; any exception from
            // release is swallowed.
            if (mWakeLock != null && getWakeLock(ctx).isHeld()) {
                getWakeLock(ctx).release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 文件拷贝
     */
    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
        // Returns silently when the source is missing, not a regular file or unreadable, and
        // creates the target's parent folders first.
        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) return;
        if (!toFile.getParentFile().exists()) toFile.getParentFile().mkdirs();
        // The delete runs only when rewrite is true; opening the FileOutputStream truncates an
        // existing target in either case.
        if (toFile.exists() && rewrite) toFile.delete();
        try {
            FileInputStream fosfrom = new FileInputStream(fromFile);
            FileOutputStream fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) fosto.write(bt, 0, c);
            fosfrom.close();
            fosto.close();
        } catch (Exception e) {
            Log.e("readfile", e.toString());
        }
    }

    /**
     * Spins view with the rotate animation and shows visible, or stops the spin and hides visible;
     * nothing happens if either view is null.
     */
    public static void showLoading(Context c, View view, View visible, boolean show) {
        if (view != null && visible != null) {
            if (show) {
                Animation mRotate = AnimationUtils.loadAnimation(c, R.anim.rotate);
                view.startAnimation(mRotate);
                visible.setVisibility(View.VISIBLE);
            } else {
                view.clearAnimation();
                visible.setVisibility(View.GONE);
            }
        }
    }

    public static void showLoading(View viewRoot, boolean show) {
        if (viewRoot != null) {
            // viewRoot must contain a view_loading child; its parent is the container that gets
            // shown or hidden.
            View view = viewRoot.findViewById(R.id.view_loading);
            View viewParent = (View) view.getParent();
            if (show) {
                Animation mRotate = AnimationUtils.loadAnimation(viewRoot.getContext(), R.anim.rotate);
                view.startAnimation(mRotate);
                viewParent.setVisibility(View.VISIBLE);
            } else {
                view.clearAnimation();
                viewParent.setVisibility(View.GONE);
            }
        }
    }

    public static void showLoading(Activity ac, int loadingid, boolean show) {
        // A loadingid of 0 or below is ignored; otherwise the id must exist in the activity's
        // layout.
        if (loadingid > 0) {
            View view = ac.findViewById(loadingid);
            View viewParent = (View) view.getParent();
            if (show) {
                Animation mRotate = AnimationUtils.loadAnimation(ac, R.anim.rotate);
                view.startAnimation(mRotate);
                viewParent.setVisibility(View.VISIBLE);
            } else {
                view.clearAnimation();
                viewParent.setVisibility(View.GONE);
            }
        }
    }

    public static void showLoading(Activity ac, View view, boolean show) {
        if (view != null) {
            // Toggles the given spinner's parent container rather than the spinner itself.
            View viewParent = (View) view.getParent();
            if (show) {
                Animation mRotate = AnimationUtils.loadAnimation(ac, R.anim.rotate);
                view.startAnimation(mRotate);
                viewParent.setVisibility(View.VISIBLE);
            } else {
                view.clearAnimation();
                viewParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the first start, then the first end after it. Example "a[b]c" with "[" and "]":
     * indexStart 1, indexEnd 3, so isInclude gives "[b]" and otherwise "b". A missing marker or
     * null input returns null.
     */
    public static String getSubString(String in, String start, String end, boolean isInclude) {
        String s = null;
        if (null != in) {
            int indexStart = in.indexOf(start);
            int indexEnd = in.indexOf(end, indexStart + start.length());
            if (indexStart >= 0 && indexEnd >= 0 && indexStart <= indexEnd) {
                s = isInclude ? in.substring(indexStart, indexEnd + end.length()) :
                        in.substring(indexStart + start.length(), indexEnd);
            }
        }
        return s;
    }

    public static String getSubStringRemoveHtml(String in, String start, String end, boolean isInclude) {
        String result = getSubString(in, start, end, isInclude);
        // HTML and blanks are stripped only from a non-empty match; null or empty passes through
        // unchanged.
        if (exist(result)) result = RegexParser.removeHtmlAndBlank(result);
        return result;
    }

    /**
     * True only for a non-null string with at least one character.
     */
    public static boolean exist(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * false when either argument is null or empty, even if both are empty.
     */
    public static boolean contain(String in, String value) {
        if (exist(in) && exist(value)) {
            return in.contains(value);
        }
        return false;
    }

    public static String exist(String str, String def) {
        return exist(str) ? str : def;
    }

    /**
     * 0 gives an empty string; above 10000 gives whole ten-thousands with "w" (25300 gives "2w"),
     * above 1000 whole thousands with "k" (10000 gives "10k", 1500 gives "1k"); anything else is
     * the plain number.
     */
    public static String getCountStr(int count) {
        String s = "";
        if (count == 0) s = "";
        else {
            s += count;
            if (count > 10000) s = count / 10000 + "w";
            else if (count > 1000) s = count / 1000 + "k";
        }
        return s;
    }

    public static String getCountStr(long count) {
        String s = "";
        if (count == 0) s = "";
        else {
            s += count;
            if (count > 10000) s = count / 10000 + "w";
            else if (count > 1000) s = count / 1000 + "k";
        }
        return s;
    }

    /**
     * Null or unparsable text parses as 0 and so yields an empty string.
     */
    public static String getCountStr(String count) {
        int c = 0;
        try {
            c = Integer.parseInt(count);
        } catch (Exception ex) {
        }
        return getCountStr(c);
    }

    /**
     * The first token added is written in full; later pinyin tokens are cut to their first letter
     * when isSimple is true, and non-pinyin tokens add their source text. Pinyin tokens ZHANG and
     * SAN with isSimple give "zhangs".
     */
    public static String getPinYin(String hanzi, Boolean isSimple) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(hanzi);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                if (HanziToPinyin.PINYIN == token.type) {
                    if (sb.length() == 0) {
                        sb.append(token.target);
                    } else {
                        if (isSimple) {
                            sb.append(token.target.charAt(0));
                        } else sb.append(token.target);
                    }
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }

    public static String loadString(Context ctx, int id) {
        return ctx.getResources().getString(id);
    }

    public static void setLinearLayoutParam(View view, int w, int h) {
        setLinearLayoutParam(view, w, h, 0);
    }

    /**
     * Replaces any existing layout params with new LinearLayout ones of w by h; weight is set only
     * when positive.
     */
    public static void setLinearLayoutParam(View view, int w, int h, int weight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        if (weight > 0) lp.weight = weight;
        view.setLayoutParams(lp);
    }

    public static void setParentVisibility(View view, int visible) {
        // The parent must be a View, since it is cast before its visibility is set.
        View viewParent = (View) view.getParent();
        viewParent.setVisibility(visible);
    }

    public static View parent(View view) {
        return (View) view.getParent();
    }

    /***
     * 合并字符串
     *
     * @param strings
     * @param names
     * @param gap
     * @return
     */
    public static String linString(String[] strings, String[] names, String gap) {
        // Example strings {"a", null, "b"}, names {"x:", "y:", "z:"}, gap ", ": the loop gives
        // "x:a@&z:b@&", the extra marker makes a trailing "@&@&" that is removed, and the
        // remaining marker becomes ", ", giving "x:a, z:b". When names is non-null it needs at
        // least as many entries as strings.
        String result = "";
        String gapTemp = "@&";
        int n = strings.length;
        for (int i = 0; i < n; i++) {
            String s = strings[i];
            if (exist(s))
                result = result + (names == null ? "" : names[i]) + s
                        + gapTemp;
        }
        if (exist(result)) {
            result = result + gapTemp;
            result = result.replace(gapTemp + gapTemp, "");
            result = result.replace(gapTemp, gap);
        }

        return result;
    }

    public static String replace(String in, String[] keys, String to) {
        // Keys are applied in order, so a later key also matches text produced by an earlier
        // replacement.
        for (String key : keys) {
            in = in.replace(key, to);
        }
        return in;
    }

    public static String replace(String in, String from, String to) {
        // Returns in unchanged when in or from is null or empty, or to is null.
        if (exist(in) && exist(from) && to != null) {
            return in.replace(from, to);
        }
        return in;
    }


    public static String getCurrentDate() {
        // Zero-padded year, month and day joined by Chinese unit characters.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }


    public static String getSessionUrl(Context ctx) {
        // Returns the fixed value "auth" whatever context is passed.
        return "auth";
    }

    public static void debugToastShow(Activity a, String content) {
        // Posts ToastShow to the UI thread so it can be called from a background thread.
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastShow(a, content);
            }
        });
    }

    /**
     * 开始下载
     *
     * @param ctx
     * @param url
     * @param title
     * @param des
     */
    public static void startDownload(Context ctx, String url, String title, String des) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(title);
        request.setDescription(des);
        // Only the last path segment of title is kept: "dir/app" saves as "app.apk" in DIR_THUMB.
        final File saveFile = new File(BitmapToolkit.DIR_THUMB, new File(title + ".apk").getName());
        request.setDestinationUri(Uri.fromFile(saveFile));
        DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = manager.enqueue(request);
        // Registration needs the id returned by enqueue, so it must come after it.
        listener(ctx, downloadId, saveFile);
    }

    /**
     * The receiver sees every download-complete broadcast, ignores other ids, and unregisters
     * itself on the matching one, so it holds ctx until this download completes.
     */
    private static void listener(final Context ctx, final long Id, final File saveFile) {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long ID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (ID == Id) {
                    ctx.unregisterReceiver(this);
                    // 下载完成安装
                    Utils.installApk(ctx, saveFile);
                }
            }
        };
        ctx.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 安装apk
     *
     * @param ctx
     * @param file
     */
    public static void installApk(Context ctx, File file) {
        // Opens the package installer on a file URI in a new task, so any context can call it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }

    /**
     * 根据名称获取对象
     *
     * @param fullname 全名：对象+包
     */
    public static Object ClassForName(String fullname) {
        // Loads the class by full name and calls its no-argument constructor; a missing class,
        // failed instantiation or inaccessible constructor is printed and gives null.
        Class classMgr = null;
        Object result = null;
        try {
            classMgr = Class.forName(fullname);
            if (null != classMgr) result = classMgr.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same lookup as getStr and loadString: a string resource by id.
     */
    public static String s(Context ctx,int id){
        return ctx.getResources().getString(id);
    }
}
