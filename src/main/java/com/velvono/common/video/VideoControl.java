/*
 * Opens video screens by class name, so this module needs no compile-time link to them.
 * createVideoListFragment builds a fragment through Utils.ClassForName and sets its filter to the
 * search key. view() starts an activity with type, key, uid and sort extras. The TYPE_ constants
 * are the values meant for the "type" extra.
 */
package com.velvono.common.video;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velvono.base.fragment.FilterFragment;
import com.velvono.common.utils.Utils;

public class VideoControl {


    public static final String TYPE_GET_SHOWLIST = "get_show_list";
    public static final String TYPE_SHOW_USER_LIST = "show_user_list";
    public static final String TYPE_GET_PLAYLIST = "get_playlist";
    public static final String TYPE_GET_SHOW_VIDEO = "get_show_video";
    public static final String TYPE_GET_SEARCH_VIDEO = "get_search_video";
    public static final String TYPE_GET_PLAYLIST_VIDEO = "get_playlist_video";
    public static final String TYPE_GET_USER_VIDEO = "get_user_video";

    public static Fragment createVideoListFragment(String searchKey) {
        // The result is cast to FilterFragment; if it is null the filter step is skipped and null
        // is returned.
        FilterFragment f = (FilterFragment) Utils.ClassForName("com.velvono.base.fragment.BaseVideoFragment");
        if (null != f) {
            f.setSelectedFilter(searchKey);
        }

        return f;
    }


    public static void view(Context ctx, String type, String key, String uid) {
        // Uses an empty sort string, so the activity always receives a "sort" extra.
        view(ctx, type, key, uid, "");
    }

    public static void view(Context ctx, String type, String key, String uid, String sort) {
        try {
            // If the class cannot be found or the activity fails to start, the exception is
            // swallowed and nothing is shown.
            Class c = Class.forName("com.velvono.video.VideoGridActivity");
            Intent intent = new Intent(ctx, c);
            intent.putExtra("type", type);
            intent.putExtra("key", key);
            intent.putExtra("uid", uid);
            intent.putExtra("sort", sort);
            ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
