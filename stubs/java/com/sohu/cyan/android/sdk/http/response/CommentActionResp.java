// Stand-in for the Changyan comment SDK: answer of CyanSdk.commentAction, the new DING or CAI count.
package com.sohu.cyan.android.sdk.http.response;

public class CommentActionResp {
	public int count;
}
