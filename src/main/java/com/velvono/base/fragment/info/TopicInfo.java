/*
 * Holds a topic's id, shown title, button text and optional click handler, built directly or
 * decoded from a JSON array.
 */
package com.velvono.base.fragment.info;

import android.view.View.OnClickListener;

import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题信息
 */
public class TopicInfo {
	public String mName;// 显示的标题
	public String mID;// 话题ID
	public OnClickListener mOnClick;
	public String mBtnDes;// 按钮描述

	public TopicInfo(String tabName, String id, OnClickListener oc) {
		this.mName = tabName;
		mID = id;
		mOnClick = oc;
	}

	public TopicInfo(JSONObject jsonObject) {
		mID = jsonObject.optString("id");
		mName = jsonObject.optString("name");
		mBtnDes = jsonObject.optString("des");
	}

	public TopicInfo(String tabName) {
		this.mName = tabName;
	}

	/**
	 * Returns an empty vector when json fails Utils.exist; a parse error is caught, and the
	 * entries added before it are kept.
	 */
	public static Vector<TopicInfo> decode(String json) {
		Vector<TopicInfo> result = new Vector<TopicInfo>();
		if (Utils.exist(json)) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					result.add(new TopicInfo(array.optJSONObject(i)));
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
}
