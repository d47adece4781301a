/*
 * Sends HTTP requests to one URL fixed at construction and keeps the last text response for
 * GetResponse. DoGet and postForm build an OkHttp request and run it through getResponseResult,
 * which stores the decoded body and returns the status code, or 0 when the call throws. A charset
 * set by setCharSET or DoGetLuanma stays on the instance and applies to every later request. The
 * download methods use a plain URLConnection with a 30 second read timeout, and two static helpers
 * query Wi-Fi and connectivity state.
 */
package com.velvono.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

public final class HttpToolkit {
    public static final int SERVER_SUCCESS = 200;
    public static final int SERVER_SUCCESS_NOT_CONTENT = 204;
    public static final int SERVER_SID_OUT_OF_DATE = 401;
    private static final String TAG = "HttpToolkit";

    // 定义TIMEOUT
    private static final int TIMEOUT_MILLISEC = 30000; // = 30 seconds

    private String m_strURL;
    private String m_strResponse;
    private String m_charSet;
    /**
     * Scratch array of 5120 bytes that getBytes and DownLoadToFile fill on each read, reused
     * across calls on the same instance.
     */
    private byte[] buffer = new byte[5 * 1024];

    public HttpToolkit(String strUrl) {
        m_strURL = strUrl;
    }
    public String getUrl(){
        return m_strURL;
    }

    public String GetResponse() {
        return m_strResponse;
    }
    public void setCharSET(String charSet){
        m_charSet = charSet;
    }

    /**
     * Runs the request synchronously on the calling thread. On any exception ret stays 0 and
     * m_strResponse keeps whatever the previous call left, so callers must check the returned code
     * before trusting GetResponse.
     */
    private int getResponseResult(Request request) {
        int ret = 0; // 操作是否成功标识
        try {
            // 定义HttpClient
            OkHttpClient client = getHttpsClient();
            Response response = client.newCall(request).execute();
            // With a charset set, the raw bytes are decoded with it; otherwise body().string()
            // takes the charset from the Content-Type header and falls back to UTF-8.
            if (m_charSet != null) {
                byte[] b = response.body().bytes();
                if (b != null) {
                    m_strResponse = new String(b, m_charSet);
                }
            } else {
                m_strResponse = response.body().string();
            }
            // The code is read after the body, so a failure while reading the body still yields 0;
            // any status, including 4xx or 5xx, is returned with its body stored.
            ret = response.code(); // 响应码
            MLOG.i(TAG, "http result " + m_strResponse);
        } catch (Exception e) {
            MLOG.e(TAG, e.toString());
        }
        return ret;
    }

    public int DoGet() {
        return DoGet(null);
    }

    /**
     * Each entry is added with addHeader, which appends rather than replaces. A null or empty map
     * sends no extra headers.
     */
    public int DoGet(Map<String, String> heads) {
        Request.Builder build = new Request.Builder().url(m_strURL);
        if (heads != null && heads.size() > 0) {
            Iterator<String> it = heads.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = heads.get(key);
                build.addHeader(key, value);
            }
        }
        Request request = build.build();
        return getResponseResult(request);
    }

    /**
     * The charset stays set after this call, so later DoGet and postForm calls on this instance
     * decode with it too.
     */
    public int DoGetLuanma(String charset) {
        m_charSet = charset;
        return DoGet();
    }

    public int postForm(Map<String, String> params){
        return postForm(params, HTTP.UTF_8);
    }

    /**
     * Entries go into a URL-encoded form body in the map's iteration order; a null or empty map
     * posts an empty form.
     */
    public int postForm(Map<String, String> params, String charset){
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder().url(m_strURL).post(formBody) // 表单请求体
                .build();
        return getResponseResult(request);
    }

    public  static class HTTP{
        public static String UTF_8 = "UTF-8";
    }

    /**
     * Returns null when the data cannot be decoded as an image or any step throws. Only a read
     * timeout is set.
     */
    public Bitmap DownLoadBitmap() {
        Bitmap mBmp = null;
        try {
            URL url = new URL(m_strURL);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(TIMEOUT_MILLISEC);
            conn.connect();
            InputStream is = conn.getInputStream();
            mBmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            MLOG.e(TAG, e.toString());
        }
        return mBmp;
    }

    public byte[] DownLoadBytes() {
        byte[] byteResult = null;
        InputStream is = null;
        try {
            URL url = new URL(m_strURL);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(TIMEOUT_MILLISEC);
            conn.connect();
            is = conn.getInputStream();
            // getContentLength gives -1 when the server sends no length, and that value is passed
            // on unchanged.
            HttpTransportListener.GetInstance().AddRcvCount(conn.getContentLength());
            byteResult = this.getBytes(is);
        } catch (Exception e) {
            MLOG.e(TAG, e.toString());
        }finally{
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        try {
            // 下载失败时直接获取服务器数据
            if (byteResult == null) {
                // getBytes yields null both for an empty body and after an exception, so in either
                // case the URL is fetched again with DoGet. Only a 200 status counts, and the text
                // is turned back into bytes with the platform default charset.
                if (DoGet() == HttpToolkit.SERVER_SUCCESS) {
                    byteResult = this.GetResponse().getBytes();
                }
            }
        } catch (Exception e) {
        }
        return byteResult;
    }

    /**
     * The file is opened before the network call; a failed download deletes it, so no empty or
     * partial file is left at path.
     */
    public void DownLoadToFile(String path) {
        InputStream is = null;
        FileOutputStream fileOut = null;
        boolean failed = false;
        try {
            File file = new File(path);
            // createNewFile leaves an existing file alone, but FileOutputStream then truncates it,
            // so an earlier file at path is overwritten; a missing parent directory throws here
            // and counts as a failed download.
            file.createNewFile();
            fileOut = new FileOutputStream(file);
            URL url = new URL(m_strURL);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(TIMEOUT_MILLISEC);
            conn.connect();
            is = conn.getInputStream();
            HttpTransportListener.GetInstance().AddRcvCount(conn.getContentLength());
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fileOut.write(buffer, 0, count);
            }
        } catch (Exception e) {
            MLOG.e(TAG, e.toString());
            failed = true;
        } finally {
            // Errors while closing are swallowed and do not mark the download as failed.
            try {
                if (is != null) is.close();
                if (fileOut != null) {
                    fileOut.flush();
                    fileOut.close();
                }
            } catch (Exception e) {
            }
            if (failed) new File(path).delete();
        }
    }

    /**
     * Reads until end of stream and returns null, not an empty array, when nothing was read;
     * DownLoadBytes relies on that null to start its fallback. Read errors propagate to the
     * caller.
     */
    public byte[] getBytes(InputStream is) throws Exception {
        ByteArrayOutputStream bos = null;
        byte[] byteResult = null;
        try {
            bos = new ByteArrayOutputStream();
            if (bos != null) {
                bos.close();
            }
            int g_count = 0;
            int g_length = 0;
            int g_readByte = 0;
            while (g_length != -1) {
                g_length = is.read(buffer);
                g_count = g_length;
                if (g_length > 0) {
                    for (int i = 0; i < g_count; i++) {
                        g_readByte = buffer[i];
                        bos.write(g_readByte);
                    }
                }

            }
            if ((bos == null) || (bos.size() == 0)) {
                byteResult = null;
            } else {
                byteResult = bos.toByteArray();
            }

        } finally {
            if (bos != null) {
                bos.close();
            }
        }
        return byteResult;
    }

    /**
     * 判断wifi是否可用
     */
    public static boolean isWifiEnable(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        MLOG.i(TAG, "wifiEnable" + wm.isWifiEnabled());
        return wm.isWifiEnabled();
    }

    /**
     * Keeps the type name of the last CONNECTED entry in the array, so with two connected networks
     * the later one wins; null when none is connected.
     */
    public static String getActiveNetWorkName(Context context) {
        String result = null;
        ConnectivityManager mConnectivityManager;
        NetworkInfo[] mNetworkInfo;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfo != null) {
                for (int i = 0; i < mNetworkInfo.length; i++) {
                    if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED)
                        result = mNetworkInfo[i].getTypeName();
                }
            }
        }
        MLOG.i(TAG, "getActiveNetWorkName : " + result);
        return result;
    }

    /**
     * A new client, with its own connection pool, is built for every request.
     */
    private OkHttpClient getHttpsClient() {
        // 使用系统默认的证书校验
        return new OkHttpClient();
    }
}
