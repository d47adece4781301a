// Stand-in for Glide 4's RequestBuilder: loads into an ImageView through android-query (AQuery) and tells the listener.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class RequestBuilder<TranscodeType> {
    private final Context mContext;
    private final Object mModel;
    private RequestListener<TranscodeType> mListener;

    RequestBuilder(Context context, Object model) {
        mContext = context;
        mModel = model;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        mListener = listener;
        return this;
    }

    /**
     * Unlike Glide, which leaves the view unset when the listener's onResourceReady returns true,
     * this stub sets the view first and ignores what the listener returns.
     */
    public Target<TranscodeType> into(final ImageView view) {
        final Target<TranscodeType> target = new Target<TranscodeType>() {
        };
        AQuery aq = new AQuery(mContext).id(view);
        if (mModel == null) {
            view.setImageDrawable(null);
            failed("Received null model", target);
        } else if (mModel instanceof Integer) {
            aq.image((Integer) mModel);
            ready(view.getDrawable(), target, DataSource.LOCAL);
        } else {
            aq.image((String) mModel, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    if (bm != null) {
                        iv.setImageBitmap(bm);
                        ready(iv.getDrawable(), target, DataSource.REMOTE);
                    } else {
                        failed("Failed to load " + url + ": " + status.getCode() + " " + status.getMessage(), target);
                    }
                }
            });
        }
        return target;
    }

    private void failed(String message, Target<TranscodeType> target) {
        if (mListener != null) {
            mListener.onLoadFailed(new GlideException(message), mModel, target, true);
        }
    }

    @SuppressWarnings("unchecked")
    private void ready(Drawable drawable, Target<TranscodeType> target, DataSource dataSource) {
        if (mListener != null) {
            mListener.onResourceReady((TranscodeType) drawable, mModel, target, dataSource, true);
        }
    }
}
