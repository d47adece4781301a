/*
 * Posts a text message, optionally with a picture. viewPublishActivity opens a text input;
 * accepted input turns on the loading indicator and goes to publish, which first uploads any
 * attached picture through the Changyan login API and then posts the comment under the fragment's
 * key with the picture url, or with an empty url when there is no picture. Success signals
 * mHandler, clears the attachment and hides the loading indicator; a failure at either step shows
 * the error as a toast and hides the indicator. The fragment is configured through init(String),
 * not the manager-based init.
 */
package com.velvono.base.fragment.strategy;

import android.app.Activity;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.base.fragment.UMShareFragment;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.common.wallpapers.ItemPublishActivity;
import com.sohu.changyan.LoginApi;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.AttachementResp;

/**
 * 这是发送心情页面
 */
public class ShareMessageFragment extends UMShareFragment {
    private String mUmengKey;

    /**
     * Sets the key getUMKey returns and leaves no person manager, so manager-based share info is
     * not used.
     */
    public void init(String umengKey) {
        mUmengKey = umengKey;
        mMgr = null;
        btnText = "发言";
    }

    /**
     * Does nothing, so the manager, titles and counts keep their earlier values.
     */
    @Override
    public void init(Activity act, AbsPersonMgr mgr, String[] titles, int[] counts) {

    }

    @Override
    public void initWidgets() {
        super.initWidgets();
        // Shows the attach-image button whose file publish uploads.
        showAttachImgBtn();
    }


    @Override
    public void viewPublishActivity() {
        GridSelectActivity.showInput(getActivity(), new GridSelectActivity.onDoneListener() {
            @Override
            public void onDone(String output, int count) {
                // Only input that Utils.exist accepts is posted; otherwise nothing happens and no
                // loading indicator appears.
                if (Utils.exist(output)) {
                    showLoading(true);
                    publish(output);
                }
            }
        }, "发言", "", "");
    }

    @Override
    public String getUMKey() {
        return mUmengKey;
    }

    @Override
    public ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson p) {
        return null;
    }

    public void publish(String msg) {
        // upload the attached picture first, then post with its url
        if (mAttachImgFile != null && mAttachImgFile.exists()) {
            LoginApi.inst(getActivity()).uploadPic(mAttachImgFile, new CyanRequestListener<AttachementResp>() {

                @Override
                public void onRequestSucceeded(AttachementResp resp) {
                    publish(msg, resp.url);
                }

                @Override
                public void onRequestFailed(CyanException e) {
                    Utils.ToastShow(getActivity(), e.error_msg);
                    showLoading(false);
                }
            });
            return;
        }

        // With no attachment file the message is posted with an empty picture url.
        publish(msg, "");
    }


    public void publish(String msg, String url) {
        UMengSnsUtil.instance().postComment(getUMKey(), msg, url, new CallBack() {
            @Override
            public void success() {
                // mHandler receives what 0 before the attachment is cleared, so the next post
                // starts without a picture.
                mHandler.sendEmptyMessage(0);
                resetAttachImgFile();
                showLoading(false);
            }

            @Override
            public void error(CyanException e) {
                Utils.ToastShow(getActivity(), e.error_msg);
                showLoading(false);
            }
        });
    }
}
