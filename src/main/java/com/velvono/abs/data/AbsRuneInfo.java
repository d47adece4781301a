/*
 * Base entry read from a JSON object that takes name, key and icon and derives file names from the
 * key, so key 7 gives rune_7.jpg and rune_7.json.
 */
package com.velvono.abs.data;

import android.text.Html;
import android.text.Spanned;

import com.velvono.abs.AbsPerson;

import org.json.JSONObject;

/**
 * 
 * 符文
 * 
 */
public abstract class AbsRuneInfo extends AbsPerson {

	public AbsRuneInfo(JSONObject jdata) {
		// A null object leaves every field at its default and skips addMatchKey.
		if (jdata != null) {
			mName = jdata.optString("name");
			mKey = jdata.optString("key");
			mIcon = jdata.optString("icon");
			addMatchKey(jdata);
		}
	}

	public Spanned getShowName() {
		return Html.fromHtml(mName);
	}

	public String getIconName() {
		return "rune_" + mKey + ".jpg";
	}

	public String getJsonName() {
		return "rune_" + mKey + ".json";
	}

	public Spanned getShowDes() {
		return Html.fromHtml(mName);
	}
}
