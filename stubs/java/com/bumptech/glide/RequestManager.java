// Stand-in for Glide 4's RequestManager: starts a request for a url or a drawable resource.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class RequestManager {
    private final Context mContext;

    RequestManager(Context context) {
        mContext = context;
    }

    /**
     * Only String and Integer models are accepted, unlike Glide's many load overloads.
     */
    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<Drawable>(mContext, url);
    }

    public RequestBuilder<Drawable> load(Integer resourceId) {
        return new RequestBuilder<Drawable>(mContext, resourceId);
    }
}
