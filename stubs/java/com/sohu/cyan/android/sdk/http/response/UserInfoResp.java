// Stand-in for the Changyan comment SDK: the signed-in user, answer of CyanSdk.getUserInfo.
package com.sohu.cyan.android.sdk.http.response;

public class UserInfoResp {
	public long user_id;
	public String nickname;
	public String img_url;
	public String sign;
}
