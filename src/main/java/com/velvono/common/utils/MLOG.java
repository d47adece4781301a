/*
 * Forwards tagged messages to android.util.Log at error, info, verbose and debug level; isEnable
 * gates all four and returns true, so every call is written.
 */
package com.velvono.common.utils;

import android.util.Log;

public class MLOG {
    private static boolean isEnable(){
        return true;
    }
    public static void e(String tag, String str) {
        if (isEnable())
            Log.e(tag, str);
    }

    public static void i(String tag, String str) {
        if(isEnable())
            Log.i(tag, str);
    }

    public static void v(String tag, String str) {
        if(isEnable())
            Log.v(tag, str);
    }

    public static void d(String tag, String str) {
        if (isEnable())
            Log.d(tag, str);
    }
}
