// Stand-in for the Changyan comment SDK: answer of CyanSdk.attachUpload, the url of the stored picture.
package com.sohu.cyan.android.sdk.http.response;

public class AttachementResp {
	public String url;
}
