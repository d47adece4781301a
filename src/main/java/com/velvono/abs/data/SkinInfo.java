/*
 * Skin entry read from a JSON object that keeps the raw object and the owning person, whose
 * directory getSDCardDir reuses. The icon name comes from the key, so key 3 gives skin_3.jpg,
 * while the JSON name, display description and getDes give null.
 */
package com.velvono.abs.data;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.velvono.abs.AbsPerson;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.wallpapers.PictureFragmentActivity;

import java.util.Vector;

import org.json.JSONObject;

public class SkinInfo extends AbsPerson {
	public Vector<NewsInfo> mScreenShots;
	public String mDes;
	public JSONObject mJson;
	private AbsPersonInfo mPerson;

	public SkinInfo(AbsPersonInfo person, JSONObject jskin) {
		// jskin must be non-null, because every field is read from it.
		mJson = jskin;
		mName = jskin.optString("name");
		mIcon = jskin.optString("icon");
		mKey = jskin.optString("key");
		mDes = jskin.optString("des");
		mPortraitURL = jskin.optString("portrait");
		mPerson = person;
	}

	@Override
	public Spanned getShowName() {
		return Html.fromHtml(mName);
	}

	@Override
	public String getIconName() {
		return "skin_" + mKey + ".jpg";
	}

	@Override
	public String getJsonName() {
		return null;
	}

	@Override
	public Spanned getShowDes() {
		return null;
	}

	@Override
	public String getSDCardDir() {
		return mPerson.getSDCardDir();
	}

	public String getDes() {
		return null;
	}

	public void viewDetail(Context ctx) {
		// mScreenShots is not set in this class, so it must be assigned before this opens the
		// picture viewer.
		PictureFragmentActivity.viewActivity(ctx, mScreenShots, 0);
	}

}
