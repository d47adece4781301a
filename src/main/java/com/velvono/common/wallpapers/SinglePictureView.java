/*
 * Fills one page of a picture viewer from a NewsInfo: an optional tap-to-dismiss description, then
 * the image. URLs containing "gif" load through Glide into a plain image view. Other URLs load
 * through AQuery into a gesture image view at mScreenWidth, and if a portrait URL exists a failed
 * load is retried with it. AQuery is created in showPicture during construction, and
 * recycle/finalize release its bitmaps for this view.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bumptech.glide.Glide;
import com.velvono.abs.news.NewsComicMgr;
import com.velvono.common.R;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.polites.android.GestureImageView;

import java.io.File;

public class SinglePictureView extends LinearLayout {

    public static final String TAG = "SinglePictureView 2";
    private LayoutInflater mInflater;
    private Activity mActivity;
    private AQuery mAQuery;
    private TextView mTextDes;
    private NewsInfo mNewsInfo;
    private int mScreenWidth;

    public SinglePictureView(Activity context, AttributeSet attrs, NewsInfo info) {
        super(context, attrs);
        this.mActivity = context;
        mNewsInfo = info;
        // Target width is twice the display rect's right edge; the constructor without attrs
        // leaves it 0.
        mScreenWidth = 2 * Utils.getDisplayRect(mActivity).right;
        initView();
    }

    public SinglePictureView(Activity context, NewsInfo info) {
        super(context);
        this.mActivity = context;
        mNewsInfo = info;
        initView();
    }

    public void initView() {
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.picture_detail, this);
        mTextDes = (TextView) findViewById(R.id.txt_des);
        showPicture();
    }

    /**
     * Releases AQuery-held bitmaps when the view is garbage collected; recycle depends on mAQuery,
     * which the constructors set through initView.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        recycle();
    }

    /**
     * Asks the system set-wallpaper handler to open the local file at loadpath as an image,
     * started in a new task.
     */
    public static void viewPicFromAlbum(Activity activity, String loadpath) {
        Intent intent = new Intent("android.intent.action.SET_WALLPAPER");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(loadpath));
        intent.setDataAndType(uri, "image/*");
        activity.startActivity(intent);
    }

    public void recycle() {
        MLOG.d(TAG, "finalize called" + mNewsInfo.mIcon);
        mAQuery.recycle(this);
    }

    private void showPicture() {
        if (null == mAQuery) {

            mAQuery = new AQuery(this);
        }
        // The description shows under a bold header line rendered as HTML; tapping it hides it,
        // and it is hidden when there is no description.
        if (Utils.exist(mNewsInfo.mDes)) {
            Utils.setGone(mTextDes, false);
            mTextDes.setText(Html.fromHtml(StyleUtil.bold("\u70b9\u51fb\u5173\u95ed<br>") + mNewsInfo.mDes));
            mTextDes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.setGone(mTextDes, true);
                }
            });
        } else {
            Utils.setGone(mTextDes, true);
        }

        // Matches "gif" anywhere in the URL, not only as the extension; the gesture view is left
        // as is and only the gif view is shown.
        if (mNewsInfo.mIcon.contains("gif")) {
            Glide.with(mActivity).load(mNewsInfo.mIcon).into(mAQuery.id(R.id.image_gif).visible().getImageView());
        } else {
            mAQuery.id(R.id.image_gif).gone();
            GestureImageView imageView = (GestureImageView) mAQuery.id(R.id.image_picture).getView();
            // Comic-type items are pinned to the top-left so long pages start at the top; other
            // pictures are centered and shrunk to fit.
            if (mNewsInfo.isType(NewsComicMgr.class.getName())) {
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            // The retry callback is installed only when a portrait URL exists; a non-200 status
            // then reloads from it, and any other status shows the bitmap received.
            if (null != mNewsInfo.mPortraitURL && mNewsInfo.mPortraitURL.length() != 0) {
                mAQuery.id(R.id.image_picture).image(mNewsInfo.mIcon, false,
                        true, mScreenWidth, R.drawable.download_error, new BitmapAjaxCallback() {
                    @Override
                    public void callback(String url, ImageView iv, Bitmap bm,
                            AjaxStatus status) {
                        // fall back to the portrait url when the icon fails to load
                        if (status.getCode() != 200
                                && null != mNewsInfo.mPortraitURL && mNewsInfo.mPortraitURL.length() > 0) {
                            mAQuery.id(R.id.image_picture).image(mNewsInfo.mPortraitURL,
                                    false, true, mScreenWidth,
                                    R.drawable.download_error);
                        } else {
                            iv.setImageBitmap(bm);
                        }
                    }
                });
            } else {
                mAQuery.id(R.id.image_picture).image(mNewsInfo.mIcon,
                        false, true, mScreenWidth, R.drawable.download_error);
            }
        }

    }
}
