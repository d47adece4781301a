/*
 * Holds two dialog helpers for activities. One is a double-Back exit check that keeps the last
 * Back time in a static field shared by every caller. The other is a one-shot list dialog that
 * hands the tapped item's index to the given listener.
 */
package com.velvono.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

public class AlertDialogs {
    // 两次返回键的最长间隔
    private static final long EXIT_INTERVAL = 2000;
    private static long s_lastBackTime = 0;

    /**
     * 再按一次退出: the first Back shows a toast and gives false; a second Back within
     * EXIT_INTERVAL ms gives true. Other keys give false.
     */
    public static boolean ToastExit(Activity activity, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long now = System.currentTimeMillis();
            if (now - s_lastBackTime < EXIT_INTERVAL) {
                // Reset so that a third quick press starts a new pair instead of exiting again.
                s_lastBackTime = 0;
                result = true;
            } else {
                s_lastBackTime = now;
                Toast.makeText(activity, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    public static void ShowChoiceDialog(Activity activity, String title, String[] items,
                                        DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(title).setItems(items, listener).show();
    }
}
