/*
 * Lets a user set a display name and avatar and log in through the Changyan comment SDK. initView
 * calls resetUserinfo, then waits for doAfterLogin's user info before filling the name and avatar
 * and wiring two taps: the avatar starts a crop with request code 1001, and done submits. A
 * cropped file is uploaded first so that its returned URL replaces the avatar. submit logs in and,
 * on success, copies name and avatar onto LoginApi and closes the screen.
 */
package com.velvono.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.velvono.abs.AbsActivity;
import com.velvono.common.R;
import com.velvono.common.crop.SelectAndCropImg;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.Utils;
import com.sohu.changyan.LoginApi;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.AttachementResp;
import com.sohu.cyan.android.sdk.http.response.UserInfoResp;

import java.io.File;

public class LoginActivity extends AbsActivity {

    AQuery aQuery;
    private String mName, mAvatarUrl;
    private File mFile;
    private CyanSdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = CyanSdk.getInstance(this);
        setContentView(R.layout.login);
        aQuery = new AQuery(this);
        initView();
    }

    private void initView() {
        LoginApi.inst(this).resetUserinfo();

        LoginApi.inst(this).doAfterLogin(new CyanRequestListener<UserInfoResp>() {
            @Override
            public void onRequestSucceeded(UserInfoResp userInfoResp) {
                mName = userInfoResp.nickname;//返回用户昵称
                mAvatarUrl = userInfoResp.img_url;//返回用户头像

                aQuery.id(R.id.name).text(mName);
                aQuery.id(R.id.avatar).image(mAvatarUrl);
                aQuery.id(R.id.avatar).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The crop output goes to avatar_cache in DIR_THUMB at 200 by 200, and
                        // 1001 is the code that onActivityResult waits for.
                        SelectAndCropImg.startActivityForResult(mThis, BitmapToolkit.DIR_THUMB, "avatar_cache", 200, 200, false, 1001);
                    }
                });
                aQuery.id(R.id.done).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mName = aQuery.id(R.id.name).getText().toString();
                        // Names of one character are refused; names of two or more pass.
                        if (mName == null || mName.length() < 2) {
                            Utils.ToastShow(LoginActivity.this, "名字太短");
                            return;
                        }
                        if (mFile == null) {
                            submit(mName, mAvatarUrl);
                        } else {
                            LoginApi.inst(LoginActivity.this).uploadPic(mFile, new CyanRequestListener<AttachementResp>() {
                                @Override
                                public void onRequestSucceeded(AttachementResp attachementResp) {
                                    mAvatarUrl = attachementResp.url;
                                    submit(mName, mAvatarUrl);
                                }

                                @Override
                                public void onRequestFailed(CyanException e) {
                                    // A failed upload only shows the SDK message: nothing is
                                    // submitted and the screen stays open.
                                    Utils.ToastShow(LoginActivity.this, e.error_msg);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onRequestFailed(CyanException e) {
            }
        });
    }

    private void submit(String name, String url) {
        LoginApi.inst(this).doLogin(name, url, new CallBack() {
            @Override
            public void success() {
                // The fields are copied, not the parameters. They hold the same values because
                // submit is called only with mName and mAvatarUrl.
                LoginApi.inst(mThis).mName = mName;
                LoginApi.inst(mThis).mAvatarUrl = mAvatarUrl;
                finish();
            }

            @Override
            public void error(CyanException e) {
                Utils.ToastShow(LoginActivity.this, e.error_msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                try {
                    // The path joins the same directory and file name that were handed to the crop
                    // screen.
                    String path = BitmapToolkit.DIR_THUMB + "avatar_cache";
                    mFile = new File(path);
                    if (mFile.exists()) {
                        // The return skips the error toast; a missing file or any exception falls
                        // through to it.
                        aQuery.id(R.id.avatar).image(mFile, 80);
                        return;
                    }
                } catch (Exception e) {
                }
                Utils.ToastShow(this, "选择图片错误");
            }
        }
    }

}
