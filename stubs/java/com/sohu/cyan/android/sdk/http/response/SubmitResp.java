// Stand-in for the Changyan comment SDK: answer of CyanSdk.submitComment.
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {
}
