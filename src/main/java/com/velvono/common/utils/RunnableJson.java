/*
 * Callback that receives a JSONObject when it is run.
 */
package com.velvono.common.utils;

import org.json.JSONObject;

public interface RunnableJson {

	public void run(JSONObject json);
}
