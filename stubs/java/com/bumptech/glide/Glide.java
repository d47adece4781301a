// Stand-in for Glide 4's entry point: the loading is handed on to android-query (AQuery).
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        // This makes a new manager per call with no lifecycle, unlike Glide.
        return new RequestManager(context);
    }
}
