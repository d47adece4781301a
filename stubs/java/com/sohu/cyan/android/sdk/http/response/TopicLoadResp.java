// Stand-in for the Changyan comment SDK: answer of CyanSdk.loadTopic.
package com.sohu.cyan.android.sdk.http.response;

public class TopicLoadResp {
	public long topic_id;
	public int cmt_sum;
}
