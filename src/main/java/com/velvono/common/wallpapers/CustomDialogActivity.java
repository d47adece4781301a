/*
 * Shows a view handed over in advance through setCustonView() as the whole content of a title-less
 * activity. If no view was set, the activity finishes at once. Tapping the view finishes it. Other
 * code can close it through finishActivity(), which posts to a Handler created in onCreate.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velvono.abs.AbsActivity;
import com.velvono.common.R;

public class CustomDialogActivity extends AbsActivity {

    /**
     * Holds the most recently created instance, set on every onCreate.
     */
    public static Activity mActivity;
    private static View CustonView;
    private static Handler mHandler;

    public static void setCustonView(View v) {
        CustonView = v;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mActivity = this;
        needAd = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (CustonView == null) {
            finish();
        } else {
            mBgChangeMgr.setBgByConfig(CustonView.findViewById(R.id.rootId));
            // A view can have only one parent, so it is detached before setContentView.
            // removeAllViews also removes any sibling views in that parent.
            ViewGroup vg = (ViewGroup) CustonView.getParent();
            if (vg != null) {
                vg.removeAllViews();
            }
            setContentView(CustonView);
            CustonView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();

                }
            });
            // Replaced on each successful onCreate; finishActivity() posts to whichever handler
            // was created last.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    finish();

                }
            };
            // Runs after the background has been set on the root view from config.
            mBgChangeMgr.setBgByDefault();
        }

    }

    public static void finishActivity() {
        // Does nothing if no instance has ever shown a view.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }
    }

}
