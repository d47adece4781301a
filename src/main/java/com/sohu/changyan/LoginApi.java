/*
 * Process-wide singleton that supplies the current SDK user to the comment calls. doAfterLogin
 * reuses the cached UserInfoResp; otherwise it asks the SDK for user info and, on any failure,
 * logs in a guest with a random name and avatar, keyed by the device id. A successful guest login
 * stores a locally built UserInfoResp, so later calls skip the network. register hands the SDK a
 * Config and credentials, and the device id is cached in a field after its first lookup.
 */
package com.sohu.changyan;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.Config;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.AttachementResp;
import com.sohu.cyan.android.sdk.http.response.UserInfoResp;

import java.io.File;
import java.util.Vector;

public class LoginApi {
	
	static private LoginApi _inst;
	private Context mContext;
	private UserInfoResp mUserInfo;
	/**
	 * Cached device id; once set, even to null from the fallback, it is returned as long as it is
	 * non-null and never reset.
	 */
	private String IMIE=null;
	/**
	 * Not set anywhere in this class; existLoginInfo checks that both fields are non-empty.
	 */
	public String mName;
	public String mAvatarUrl; 
	private LoginApi(Context ctx) {
		
		if (ctx != null)
			mContext = ctx;
	}

	/**
	 * Each call rebinds the singleton to the context passed, even null, while the constructor
	 * skips null. Later SDK calls use whichever context was passed last.
	 */
	static public LoginApi inst(Context ctx) {
		if (_inst == null)
			_inst = new LoginApi(ctx);
		_inst.mContext = ctx;
		return _inst;
	}

	private String printCyanMsg(CyanException e) {
		LogE("error"+e.error_msg + "\n" + e.toString());
		return e.error_msg;
	}
	
	/**
	 * Clearing the cache makes the next doAfterLogin ask the SDK again.
	 */
	public void resetUserinfo(){
		mUserInfo=null;
	}


	/**
	 * Returns the field as it is at call time; when a fetch is started, the field is filled only
	 * once its callback runs. Both the synchronous throw and the asynchronous failure fall through
	 * to onLoginError and a guest login.
	 */
	private UserInfoResp getAccoutInfo(final CallBack callback) {
		if (mUserInfo != null) {
			callback.success();
		} else {
			try {
				CyanSdk.getInstance(mContext).getUserInfo(
						new CyanRequestListener<UserInfoResp>() {

							@Override
							public void onRequestSucceeded(final UserInfoResp userInfoResp) {
								LogI(userInfoResp.nickname + "_"
										+ userInfoResp.user_id);
								mUserInfo = userInfoResp;
								callback.success();
							}

							@Override
							public void onRequestFailed(CyanException e) {
								printCyanMsg(e);
								onLoginError(e, callback);
							}

						});
			} catch (final CyanException e) {
				onLoginError(e, callback);
			}
		}
		return mUserInfo;
	}

	private void onLoginError(CyanException e,
			CallBack callback) {
		// The caller is told only the outcome of the guest login. Both branches call
		// loginRandom, so the message check has no effect.
		if (e.error_msg.contains("未登录") || e.error_msg.contains("login")) {
			loginRandom(callback);
		} else
			loginRandom(callback);
	}

	/**
	 * The name is a fixed prefix plus a random number from 0 to Integer.MAX_VALUE - 1.
	 */
	public void loginRandom(CallBack callback) {
		final String name = "游客" + getRandomIndex(Integer.MAX_VALUE);
		final String imgurl = getRadomIconUrl();
		doLogin(name, imgurl, callback);
	}

	/**
	 * The device id is sent as isv_refer_id. On success, the cached user is built from name,
	 * imgurl and the SDK's user_id with no sign, so doAfterLogin logs sign as null.
	 */
	public void doLogin(final String name, final String imgurl, final CallBack callback) {
		String userID = getIMEINumber(mContext);
		doLogin(userID, name, imgurl, 
			new CallBack() {
						@Override
						public void success() {
							// 本地登录
							AccountInfo info = CyanSdk.getInstance(
									mContext).getAccountInfo();
							mUserInfo=new UserInfoResp();
							mUserInfo.nickname=name;
							mUserInfo.img_url=imgurl;
							mUserInfo.user_id=info.user_id;
							callback.success();
						}

						@Override
						public void error(CyanException e) {
							callback.error(e);
						}
					});

	}

	/**
	 * The listener receives the cached UserInfoResp on success, and a failure only when the guest
	 * login started after a failed fetch fails too.
	 */
	public void doAfterLogin(final CyanRequestListener<UserInfoResp> listener) {// 执行公共api调用前需要的用户初始化操作，包括获取用户信息，置用户id
		getAccoutInfo(new CallBack() {

			@Override
			public void success() {
				// mUserInfo is non-null here because every success path sets it before calling
				// success.
				LoginApi.LogI("doAfterLogin"+mUserInfo.nickname+" id:"+mUserInfo.user_id+mUserInfo.sign);
				listener.onRequestSucceeded(mUserInfo);
			}

			@Override
			public void error(CyanException e) {

				if(mUserInfo==null)
					LoginApi.LogE("doAfterLogin user info null");
				else
					LoginApi.LogE("doAfterLogin"+mUserInfo.nickname+" id:"+mUserInfo.user_id+mUserInfo.sign);
				listener.onRequestFailed(e);
			}
		});

	}

	private void doLogin(String user_id, String nickname, String img_url,
			final CallBack callback) {
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.isv_refer_id = user_id;
		accountInfo.nickname = nickname;
		accountInfo.img_url = img_url;
		CyanSdk.getInstance(mContext).setAccountInfo(accountInfo,
				callback);
	}

	/**
	 * Turns on a white toolbar, score display and file upload. A CyanException is only printed,
	 * not rethrown.
	 */
	public void register() {
		Config config = new Config();
		config.ui.toolbar_bg = Color.WHITE;
		config.comment.showScore = true;
		config.comment.uploadFiles = true;

		try {
			CyanSdk.register(mContext, "YOUR_APP_ID",
					"YOUR_APP_KEY", "", config);
		} catch (CyanException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both outcomes are forwarded to listener, and a failure is logged after the listener has been
	 * notified.
	 */
	public void uploadPic(File file, final CyanRequestListener<AttachementResp> listener) {

		try {
			CyanSdk.getInstance(mContext).attachUpload(file,
				new CyanRequestListener<AttachementResp>() {

				@Override
				public void onRequestSucceeded(AttachementResp attachementResp) {
					listener.onRequestSucceeded(attachementResp);
				}

				@Override
				public void onRequestFailed(CyanException e) {
					listener.onRequestFailed(e);
					
					LoginApi.LogE("uploadAvatar fail");
				}
			});
		} catch (CyanException e) {
			listener.onRequestFailed(e);
			LogE("uploadAvatar fail");
			
		}
	}
	
    /**
     * Builds 17 URLs by putting i = 31..47 in place of [id], then picks one uniformly.
     */
    private String getRadomIconUrl() {
    	 Vector<String> avatars = new Vector<String>();
         String urlPre = "http://www.easyicon.net/api/resizeApi.php?id=10645[id]&size=96";
         for (int i = 31; i < 48; i++) {
             String url = urlPre.replace("[id]", "" + i);
             avatars.add(url);
         }
         int pos = getRandomIndex(avatars.size());
         return avatars.get(pos);

	}


	static public void LogE(String msg) {
		Log.e("Changyan ", msg);

	}

	static public void LogI(String msg) {
		Log.i("Changyan ", msg);

	}
	

	/**
	 * size * random lies in [0, size), e.g. 17 * 0.5 gives 8. The clamps handle the edges: size 0
	 * gives 0, then -1, then is clamped back to 0.
	 */
	public int getRandomIndex(int size) {
		int i = (int) (size * Math.random());
		if (i >= size)
			i = size - 1;
		if (i < 0)
			i = 0;
		return i;
	}
	
	/**
	 * Any exception from the telephony lookup is swallowed. A null or empty result falls back to
	 * ANDROID_ID, and the value is cached either way.
	 */
	public  String getIMEINumber( Context context) {
		if(IMIE!=null) return IMIE;
		String result="";
	    try {
	        TelephonyManager mTelephonyMgr =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        result= mTelephonyMgr.getDeviceId();
	    } catch (Exception e) { }
	    if(!exist(result))
	    	result= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    IMIE=result;
	    return result;
	}
	public boolean exist(String value) {
		return value!=null && value.length() > 0;
	}
	/**
	 * True only when both ids are non-null and equal.
	 */
	public boolean isMe(String isr_id) {
		String ime = getIMEINumber(mContext);
		return ime != null && isr_id != null ? ime.equals(isr_id) : false;
	}
	
	public boolean existLoginInfo() {
		// Because & binds tighter than &&, both null checks run before the length checks.
		return mName != null & mAvatarUrl != null && mName.length() > 0
				&& mAvatarUrl.length() > 0;
	}

}
