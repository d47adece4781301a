/*
 * Binds NewsInfo items to pic_item rows: a preview image, an optional native-ad hint, and time,
 * description and name rendered as HTML. getView reuses recycled rows by keeping their AQuery in
 * the view tag. loadPreview loads the icon with Glide, retries once with the portrait url on
 * failure, and shows download_error when that also fails or no portrait exists.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velvono.abs.AbsAdapter;
import com.velvono.common.R;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.Utils;

/**
 * have PICTURE in the TOP
 * 
 */
public class NewsPictureAdapter extends AbsAdapter {

    private String TAG = "NewsPictureAdapter";
    private int mScreenWidth;

    public NewsPictureAdapter(Context context) {
        super(context);
        mScreenWidth = Utils.getDisplayRect(context).right / 4;
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        AQuery aquery;
        // The AQuery is created once per inflated row and stored as its tag, so a recycled row
        // skips inflation and its id lookups start from the same root.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.pic_item,
                    parent, false);
            aquery = new AQuery(convertView);
            convertView.setTag(aquery);
        } else {
            aquery = (AQuery) convertView.getTag();
        }
        NewsInfo winfo = (NewsInfo) mItems.get(position);
        loadPreview(aquery, winfo);
        // Native ad items show the button text and report exposure on every bind, including when a
        // row is bound again after scrolling back.
        if(winfo.isType(NewsInfo.TYPE_NATIVE)){
            aquery.id(R.id.txt_hint).visible();
            aquery.id(R.id.txt_hint).text(winfo.getShowBtnDes());
            winfo.onNativeExposured(winfo.mObject, convertView);
        }else{
            aquery.id(R.id.txt_hint).gone();
        }
        // Each field sets visibility in both branches because a recycled row may still show the
        // previous item's state.
        if (Utils.exist(winfo.mTime)) {
            aquery.id(R.id.txt_time).visible();
            aquery.id(R.id.txt_time).text(Html.fromHtml(winfo.mTime));
        } else {
            aquery.id(R.id.txt_time).gone();
        }
        if (Utils.exist(winfo.mDes)) {
            aquery.id(R.id.txt_des).visible();
            aquery.id(R.id.txt_des).text(Html.fromHtml(winfo.mDes));
        } else {
            aquery.id(R.id.txt_des).gone();
        }
        if (Utils.exist(winfo.mName)) {
            aquery.id(R.id.txt_name)
                    .text(Html.fromHtml(winfo.mName));
            aquery.id(R.id.txt_name).visible();
        } else {
            aquery.id(R.id.txt_name).gone();
        }
        return convertView;
    }

    protected void loadPreview(AQuery mAQuery, NewsInfo mNewsInfo) {// load the icon, falling back to the portrait url
        Context ctx = mAQuery.getContext();
         ImageView img= mAQuery.id(R.id.img_preview).getImageView();
                 // The listener carries the portrait url as the fallback for this icon load.
                 RequestListener listener  = createFailedListener(mNewsInfo.mPortraitURL, ctx,
                    img);
            Glide.with(ctx)
                    .load(mNewsInfo.mIcon)
                    .listener(listener)
                    .into(img);
    }


    /**
     * On failure the next load is posted to the adapter's handler. The retry's own listener has no
     * backup, so a second failure loads download_error and the chain stops. Returning false in
     * both callbacks leaves Glide to update the target as usual.
     */
    private RequestListener createFailedListener(final String backUpUrl, final Context ctx, final ImageView img) {
        getHandler();
        return new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                if (backUpUrl != null && backUpUrl.length() > 0) {
                    MLOG.i(TAG, "load img backup" + backUpUrl);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(ctx)
                                    .load(backUpUrl)
                                    .listener(createFailedListener(null, ctx, img))
                                    .into(img);
                        }
                    });
                } else {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(ctx).load(R.drawable.download_error).into(img);
                        }
                    });
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
    }

}
