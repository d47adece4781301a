/*
 * Represents one person decoded from JSON. decode copies only the keys that are present, so it can
 * run again on the fuller detail object from loadDetail while the fields that object lacks keep
 * their earlier values. Raw JSON arrays are kept as they are, and the ability and skin vectors are
 * built from them lazily and cached. When a new ability array has the same length as the stored
 * one, it is merged into the stored objects instead of replacing them.
 */
package com.velvono.abs.data;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.velvono.abs.AbsPerson;
import com.velvono.common.R;
import com.velvono.common.ui.GroupView;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbsPersonInfo extends AbsPerson {
	public Vector<AbilityInfo> mAbilities;
	public Vector<SkinInfo> mSkins;
	public JSONObject jsonObject;
	public String logChange;
	protected JSONArray jsonGrow;
	public JSONArray jsonAttribute;
	public JSONArray jsonRelation;
	public JSONArray jsonAbility;
	public JSONArray jsonAddAbility;
	public JSONArray jsonRecommendItems;
	public JSONArray jsonOfficeItems;
	public JSONArray jsonSkins;
	public JSONArray jsonExifs;
	public JSONArray jsonTips;
	public JSONArray jsonRunes;
	public String mChannelID;
	private JSONObject mPersonJobj = null;

	public String mBackground = "";

	public AbsPersonInfo(JSONObject jsonData) {
		decode(jsonData);
	}

	protected void decode(JSONObject jobj) {
		jsonObject = jobj;
		if (jobj.has("name")) {
			mName = jobj.optString("name");
		}

		if (jobj.has("title")) {
			mTitle = jobj.optString("title");
		}
		if (jobj.has("filter")) {
			// Filters come as one string split on ";", so "a;b" gives two filters.
			mFilters = jobj.optString("filter").split(";");
		}
		if (jobj.has("key")) {
			mKey = jobj.optString("key");
		}
		if (jobj.has("id")) {
			mID = jobj.optString("id");
		}
		if (jobj.has("icon")) {
			mIcon = jobj.optString("icon");
		}
		if (jobj.has("background")) {
			mBackground = jobj.optString("background");
		}
		if (jobj.has("portait")) {
			// The key is read as "portait", exactly as spelled here.
			mPortraitURL = jobj.optString("portait");
		}
		if (jobj.has("recommend_items")) {
			jsonRecommendItems = jobj.optJSONArray("recommend_items");
		}
		if (jobj.has("office_items")) {
			jsonOfficeItems = jobj.optJSONArray("office_items");
		}
		if (jobj.has("ability")) {
			JSONArray ability = jobj.optJSONArray("ability");
			// On equal lengths, only the nine ability keys are copied into the stored objects, so
			// the other values added to them stay; a different length replaces the array.
			if (jsonAbility != null && jsonAbility.length() == ability.length()) {
				AbilityInfo.merge(jsonAbility, ability);
			} else {
				jsonAbility = ability;
			}
			// The abilities built from the old array are built again on the next getAbilities.
			mAbilities = null;
		}
		if (jobj.has("add_ability")) {
			jsonAddAbility = jobj.optJSONArray("add_ability");
		}
		if (jobj.has("relation")) {
			jsonRelation = jobj.optJSONArray("relation");
		}
		if (jobj.has("grow")) {
			jsonGrow = jobj.optJSONArray("grow");
		}

		if (jobj.has("attribute")) {
			jsonAttribute = jobj.optJSONArray("attribute");
		}
		if (jobj.has("skin")) {
			jsonSkins = jobj.optJSONArray("skin");
		}
		if (jobj.has("exif")) {
			jsonExifs = jobj.optJSONArray("exif");
		}
		if (jobj.has("tip")) {
			jsonTips = jobj.optJSONArray("tip");
		}

		if (jobj.has("rune")) {
			jsonRunes = jobj.optJSONArray("rune");
		}

		addMatchKey(jobj);
	}

	/**
	 * 慎用此方法; 因为可能这个对象是simple的.
	 */
	public JSONObject loadDetail(Context ctx) {
		// The detail object is cached after the first successful load; if reading fails, null is
		// returned and the next call tries again.
		if (mPersonJobj != null) {
			return mPersonJobj;
		}
		JSONObject jobj = getJsonObject(ctx, this, getJsonName());
		if (jobj != null) {
			decode(jobj);
			mPersonJobj = jobj;
		}
		return mPersonJobj;
	}

	public AbsPersonInfo() {
	}

	/**
	 * Abilities are built once for each decoded ability array; their keys are the person key plus
	 * the index, e.g. "abc_2" for the third.
	 */
	public Vector<AbilityInfo> getAbilities() {
		if (mAbilities != null) {
			return mAbilities;
		}
		mAbilities = new Vector<AbilityInfo>();
		if (jsonAbility != null) {
			for (int i = 0; i < jsonAbility.length(); i++) {
				AbilityInfo ai = new AbilityInfo(this,
						jsonAbility.optJSONObject(i));
				ai.mKey = mKey + "_" + i;
				mAbilities.add(ai);
			}
		}
		return mAbilities;
	}

	/**
	 * Builds placeholder abilities with only hotkey and keys; their index-based keys match those
	 * from getAbilities, and the result is not cached.
	 */
	public Vector<AbilityInfo> getSimpleAbilitys(String[] hotKeys) {
		Vector<AbilityInfo> abilities = new Vector<AbilityInfo>();
		for (int i = 0; i < hotKeys.length; i++) {
			String hotkey = hotKeys[i];
			AbilityInfo ab = new AbilityInfo();
			ab.mHotkey = hotkey;
			ab.mPerson = this;
			ab.mHeroKey = mKey;
			ab.mKey = mKey + "_" + i;
			abilities.add(ab);
		}
		return abilities;
	}

	public String getBackground() {
		return mBackground;
	}

	@Override
	public Spanned getShowName() {
		return Html.fromHtml(getFullName("<br>"));
	}

	@Override
	public String getIconName() {
		return "hero_" + mKey + ".jpg";
	}

	@Override
	public String getJsonName() {
		return "hero_" + mKey + ".json";
	}

	@Override
	public Spanned getShowDes() {
		String html = getFullName(" ") + "<br>";
		String color = "";
		if (mFilters != null) {
			for (String filter : mFilters) {
				color += StyleUtil.getColorChengFont(filter, true) + " ";
			}
		}
		html += color;
		return Html.fromHtml(html);
	}

	/**
	 * Title "T", name "N" and separator "<br>" give "T<br>N"; the separator appears only when a
	 * title exists.
	 */
	public String getFullName(String separator) {
		String fullName = "";
		fullName += Utils.exist(mTitle) ? mTitle : "";
		fullName += Utils.exist(mTitle) ? separator : "";
		fullName += Utils.exist(mName) ? mName : "";
		return fullName;
	}

	/**
	 * Writes drawable ids into each grow object in place, so repeated calls only overwrite the
	 * same two keys; failures on an element are ignored.
	 */
	public JSONArray getGrowJson() {
		if (jsonGrow == null)
			return null;
		for (int i = 0; i < jsonGrow.length(); i++) {
			try {
				jsonGrow.optJSONObject(i).put("image_id",
						R.drawable.icon_attribute);
				jsonGrow.optJSONObject(i).put("image_id_disable",
						R.drawable.icon_attribute_disable);
			} catch (Exception e) {
			}
		}
		return jsonGrow;
	}

	public JSONArray getAbilityJson() {
		if (jsonAbility == null)
			return null;
		// Builds mAbilities from the current array, so indices line up with jsonAbility; each key
		// is set before the icon paths are taken from it.
		getAbilities();
		for (int i = 0; i < jsonAbility.length(); i++) {
			try {
				mAbilities.get(i).mKey = mKey + "_" + i;
				jsonAbility.optJSONObject(i).put(GroupView.ASSERT_NAME,
						mAbilities.get(i).getIconAssertPath());
				jsonAbility.optJSONObject(i).put(GroupView.SDCARD_PATH,
						mAbilities.get(i).getIconSDCardPath());
			} catch (Exception e) {
			}
		}
		return jsonAbility;
	}

	/**
	 * Skins are built once, and each one's name is given a screenshot-count suffix in
	 * addScreenShot, so building again would add the suffix twice.
	 */
	public Vector<SkinInfo> getSkins() {
		if (mSkins == null) {
			mSkins = new Vector<SkinInfo>();
			if (jsonSkins != null) {
				for (int i = 0; i < jsonSkins.length(); i++) {
					SkinInfo skinInfo = new SkinInfo(this,
							jsonSkins.optJSONObject(i));
					mSkins.add(skinInfo);
					addScreenShot(skinInfo, mName);
				}
			}
		}
		return mSkins;
	}

	/**
	 * The portrait entry comes first when a portrait URL exists, then one entry for each
	 * screenshot URL; three screenshots add " x3" in colored font to the skin name.
	 */
	private void addScreenShot(SkinInfo skinInfo, String name) {
		skinInfo.mScreenShots = new Vector<NewsInfo>();

		// portrait screenshot
		if (Utils.exist(skinInfo.mPortraitURL)) {
			NewsInfo infoPor = new NewsInfo();
			infoPor.mIcon = skinInfo.mPortraitURL;
			infoPor.mName = skinInfo.mName;
			infoPor.mKey = skinInfo.mKey;
			infoPor.mDes = skinInfo.mDes;
			infoPor.mVideoUrl = "video" + infoPor.mName;
			infoPor.mOriginName = name;
			skinInfo.mScreenShots.add(infoPor);
		}

		// 英雄皮肤截图
		if (skinInfo.mJson.has("screenshot")) {
			JSONArray jarrayScreenShots = skinInfo.mJson
					.optJSONArray("screenshot");
			if (jarrayScreenShots != null && jarrayScreenShots.length() > 0) {
				for (int j = 0; j < jarrayScreenShots.length(); j++) {
					NewsInfo info = new NewsInfo();
					info.mIcon = jarrayScreenShots.optString(j);
					info.mName = skinInfo.mName;
					info.mKey = skinInfo.mKey;
					skinInfo.mScreenShots.add(info);
				}
				skinInfo.mName += StyleUtil.getColorChengFont(" x"
						+ jarrayScreenShots.length(), true);
			}
		}
	}

	@Override
	public Vector<AbsPerson> getSkillToPick() {
		Vector<AbilityInfo> skills = new Vector<AbilityInfo>();
		// A person rebuilt after the list was dropped has not loaded mAbilities yet.
		getAbilities();
		for (int i = 1; i < mAbilities.size(); i++) {
			AbilityInfo ab = mAbilities.get(i);
			skills.add(ab);
		}
		AbilityInfo ab = AbilityInfo.createAttack();
		if (skills.size() > 0) {
			ab.isCirclrAvatar = skills.get(0).isCirclrAvatar;
		}
		skills.add(ab);
		return new Vector<AbsPerson>(skills);
	}

	/**
	 * Each exif becomes a colored "name:" line followed by its value line; with no exifs the
	 * result is empty.
	 */
	public String getExifs() {
		String exif = "";
		if (jsonExifs != null && jsonExifs.length() > 0) {
			for (int i = 0; i < jsonExifs.length(); i++) {
				JSONObject jobj = jsonExifs.optJSONObject(i);
				String name = jobj.optString("name");
				String value = jobj.optString("value");
				exif += StyleUtil.getColorFont(name + ":", true) + "<br>"
						+ value + "<br>";
			}
		}
		return exif;
	}

}
