/*
 * Holds one ability of a person, decoded from a JSON object, or a default basic-attack entry built
 * without JSON. The JSON constructor copies string fields with optString, so missing keys become
 * empty strings, and it ties the ability to its owning person, whose key becomes mHeroKey. The
 * static merge helpers copy the same nine keys from one ability object into another, element by
 * element, so an owner can refresh its ability array in place. The display methods build HTML
 * spans from name, hotkey, effect and tip, and detail viewing is handed to the owning person.
 */
package com.velvono.abs.data;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.velvono.abs.AbsPerson;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.StyleUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbilityInfo extends AbsPerson {

	public AbsPersonInfo mPerson;
	public String mHotkey;
	public String mEffect;
	public String mCooldown;
	public String mCost;
	public String mTip;
	public String mHeroKey;

	public AbilityInfo(AbsPersonInfo person, JSONObject jobj) {
		mPerson = person;
		mName = jobj.optString("name");
		mEffect = jobj.optString("effect");
		mIcon = jobj.optString("icon");
		mKey = jobj.optString("key");
		mHotkey = jobj.optString("hotkey");
		mPortraitURL = jobj.optString("icon_video");
		mCooldown = jobj.optString("cooldown");
		mCost = jobj.optString("cost");
		mTip = jobj.optString("tip");
		// person must not be null here, or this line throws NullPointerException.
		mHeroKey = mPerson.mKey;
	}

	public static void merge(JSONArray s, JSONArray m) {
		// The loop follows the length of s; an index missing from m yields null from
		// optJSONObject, which is passed on as null.
		for (int i = 0; i < s.length(); i++) {
			JSONObject so = s.optJSONObject(i);
			JSONObject mo = m.optJSONObject(i);
			merge(so, mo);
		}
	}

	public static void merge(JSONObject s, JSONObject m) {
		// These are exactly the keys the JSON constructor reads, so a merged object decodes to the
		// same fields.
		String[] names = new String[] { "name", "effect", "icon", "key",
				"hotkey", "icon_video", "cooldown", "cost", "tip" };
		for (String name : names)
			JsonUtils.replace(s, m, name);
	}

	/**
	 * mPerson stays null for this entry, so viewDetail does nothing for a basic attack.
	 */
	public AbilityInfo() {
		mName = "普攻";
		mKey = "attack";
		mHotkey = "A";
	}

	public static AbilityInfo createAttack() {
		return new AbilityInfo();
	}

	public static AbilityInfo createAttack(boolean isCircleAvatar) {
		AbilityInfo attack = new AbilityInfo();
		attack.isCirclrAvatar = isCircleAvatar;
		return attack;
	}

	@Override
	public Spanned getShowName() {
		return Html.fromHtml(mName + " "
				+ StyleUtil.getColorChengFont(mHotkey, false));
	}

	public static String getFormatHotKey(JSONObject jobj) {
		String hotkey = "";
		// Without a "hotkey" key the result is empty; otherwise "Q" becomes "技能Q", while a value
		// containing "被动" is returned unchanged.
		if (!jobj.has("hotkey"))
			return hotkey;
		hotkey = jobj.optString("hotkey");
		if (!hotkey.contains("被动")) {
			hotkey = "技能" + hotkey;
		}
		return hotkey;
	}

	@Override
	public String getIconName() {
		return "ability_" + mKey + ".jpg";
	}

	@Override
	public String getJsonName() {
		return null;
	}

	@Override
	public Spanned getShowDes() {
		return Html.fromHtml(StyleUtil.formatNumber(mEffect) + "<br>"
				+ StyleUtil.getColorFont("技能点评 ", false)
				+ StyleUtil.formatNumber(mTip));
	}

	public String getDes() {
		return mEffect;
	}

	@Override
	public void viewDetail(Context ctx) {
		if (mPerson != null) {
			mPerson.viewDetail(ctx);
		}
	}
}
