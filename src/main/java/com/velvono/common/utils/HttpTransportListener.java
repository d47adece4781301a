package com.velvono.common.utils;

/**
 * Counts the bytes received by HttpToolkit downloads for the whole process.
 */
public class HttpTransportListener {
    private static final String TAG = "HttpTransportListener";
    private static HttpTransportListener s_instance = null;
    private long mRcvCount = 0;

    /**
     * synchronized lazy creation, so parallel downloads share one counter.
     */
    public static synchronized HttpTransportListener GetInstance() {
        if (s_instance == null) {
            s_instance = new HttpTransportListener();
        }
        return s_instance;
    }

    /**
     * count is a response's content length, -1 when the server sends none; it is added as is.
     */
    public synchronized void AddRcvCount(int count) {
        // synchronized so concurrent downloads do not lose counts.
        mRcvCount += count;
        MLOG.d(TAG, "rcv " + count + " total " + mRcvCount);
    }
}
