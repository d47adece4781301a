/*
 * Reads app-specific strings from resources and builds the storage directory under
 * BitmapToolkit.DIR_DEFAULT.
 */
package com.velvono.common.utils;

import android.content.Context;

import com.velvono.common.R;

public class Configure {
    private static String getString(Context ctx, int id) {
        return ctx.getResources().getString(id);
    }

    public static String getGameName(Context ctx) {
        return getString(ctx, R.string.game_name);
    }

    public static String getGameSearchKey(Context ctx, String key) {
        return getGameName(ctx) + " " + key;
    }

    public static String[] getGameNameValids(Context ctx) {
        // Splits the game_name_valid string on semicolons, so "a;b" gives two names.
        return getString(ctx, R.string.game_name_valid).split(";");
    }

    public static void setDebugDir(String dirname) {
        DEBUG_DIR = BitmapToolkit.DIR_DEFAULT + dirname;
    }

    private static String DEBUG_DIR = null;

    public static String getDir(Context ctx) {
        // Once setDebugDir has run, its directory replaces the app_dir resource for every later
        // call in the process.
        return DEBUG_DIR != null ? DEBUG_DIR : BitmapToolkit.DIR_DEFAULT + getString(ctx, R.string.app_dir);
    }

    public static String getTeamKey(Context ctx) {
        return getString(ctx, R.string.chat_team);
    }
}
