/*
 * Represents one item decoded from JSON: price, text, filters and the keys of the items it is
 * built from (children) and builds into (parents). decode fills the fields, and a price key that
 * is absent leaves -1. loadDetail resolves the key arrays against every item of a manager once,
 * and recomputes the extra cost to combine. getPassive gathers passive lines across a list of
 * items for display.
 */
package com.velvono.abs.data;

import android.text.Html;
import android.text.Spanned;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbsItemInfo extends AbsPerson {

	public AbsItemInfo() {
		mKey = "";
		mName = "";
	}

	public int mPrice = -1;
	public int mPriceNeed = -1;
	public Vector<AbsItemInfo> vecChildren;
	public Vector<AbsItemInfo> vecParents;

	public String mInfo;
	public String mProp;
	/**
	 * Starting empty lets the loops in loadDetail run safely when the JSON has no child or parent
	 * array.
	 */
	public String[] mChildren = new String[0];
	public String[] mParents = new String[0];
	public String mTypes;

	public AbsItemInfo(JSONObject jobj) {
		decode(jobj);
	}

	protected void decode(JSONObject jobj) {
		mName = jobj.optString("name");
		mID = jobj.optString("id");
		mTitle = jobj.optString("title");
		mKey = jobj.optString("key");
		mTypes = jobj.optString("type");
		mIcon = jobj.optString("icon");
		if (jobj.has("child")) {
			mChildren = JsonUtils.loadArray(jobj, "child");
		}
		if (jobj.has("parent")) {
			mParents = JsonUtils.loadArray(jobj, "parent");
		}
		if (jobj.has("filter")) {
			mFilters = JsonUtils.loadArray(jobj, "filter");
		}
		mInfo = jobj.optString("info");
		mProp = jobj.optString("prop");
		if (jobj.has("price")) {
			mPrice = jobj.optInt("price");
		}
		if (jobj.has("price_need")) {
			mPriceNeed = jobj.optInt("price_need");
		}

		// 这2个均一样; 为了对比和计算
		mCompareFloat = mPrice;
		// Both values take the price, so an item without a price compares and sums as -1.
		mValueToSum = mPrice;

		addMatchKey(jobj);
	}

	@Override
	public Spanned getShowName() {
		if (showDebugInfo) {
			return Html.fromHtml(mID + "-" + mKey + "-" + mName);
		}
		return Html.fromHtml(mName);
	}

	@Override
	public String getIconName() {
		return "item_" + mKey + ".jpg";
	}

	@Override
	public String getJsonName() {
		return "item_" + mKey + ".json";
	}

	@Override
	public Spanned getShowDes() {
		String info = StyleUtil
				.formatNumber(Utils.exist(mProp) ? mProp + "<br>" : "");
		info += StyleUtil.formatNumber(mInfo);
		return Html.fromHtml(info);
	}

	/**
	 * The head line is the name plus the total price, then the combine price only when it is
	 * positive, then every filter on the next line.
	 */
	public Spanned getShowHead() {
		String html = mName;
		String color = "";
		for (String filter : mFilters) {
			color += StyleUtil.getColorChengFont(filter, true) + " ";
		}

		String price = StyleUtil.getColorChengFont("总价 " + mPrice, true);
		if (mPriceNeed > 0) {
			price += StyleUtil
					.getColorChengFont(" 合成 " + mPriceNeed, true);
		}
		html += " " + price;
		html += "<br>" + color;
		return Html.fromHtml(html);
	}

	/**
	 * Children are resolved once, and mPriceNeed is recomputed from them, replacing any price_need
	 * from JSON: a price of 2000 with children priced 500 and 700 gives 800. A child key with no
	 * match is skipped and subtracts nothing. Parents are all items whose child list contains this
	 * key. Both lists are cached, so later changes in the manager are not seen.
	 */
	public void loadDetail(AbsPersonMgr mgr) {
		Vector<AbsItemInfo> vec = (Vector<AbsItemInfo>) (Vector) mgr.getAll();
		if (vecChildren == null) {
			vecChildren = new Vector<AbsItemInfo>();
			mPriceNeed = mPrice;
			for (String key : mChildren) {
				for (AbsItemInfo item : vec) {
					if (key.equals(item.mKey)) {
						mPriceNeed -= item.mPrice;
						vecChildren.add(item);
						break;
					}
				}
			}
		}

		if (vecParents == null) {
			vecParents = new Vector<AbsItemInfo>();
			for (AbsItemInfo item : vec) {
				for (String key : item.mChildren) {
					if (key.equals(mKey)) {
						vecParents.add(item);
						break;
					}
				}
			}
		}
	}
	
	public Vector<Prop> getProps() {
		return null;
	}

	/**
	 * Joins every item's prop with "<br>" and captures each run that starts with "唯一被动" and ends
	 * before the next "<". The first capture is kept, and later ones are appended only if they
	 * contain no "+" and are not already part of the text. Exceptions are swallowed, and the text
	 * built so far is returned, which is empty if nothing matched.
	 */
	public static String getPassive(Vector<AbsItemInfo> listItem) {
		String passive = "";
		String result = "";
		for (AbsItemInfo item : listItem) {
			result = result + item.mProp + "<br>";
		}

		RegexParser rp = new RegexParser();
		try {
			JSONArray jarray = rp.decodeData("(唯一被动[^<]+)<", result,
					new String[] { "passive", });

			if (jarray != null && jarray.length() != 0) {
				passive = jarray.optJSONObject(0).optString("passive");

				for (int k = 1; k < jarray.length(); ++k) {
					String phrase = jarray.optJSONObject(k).optString("passive");
					if (!phrase.contains("+") && !passive.contains(phrase)) {
						passive += "<br>" + phrase;
					}
				}
				passive = StyleUtil.formatNumber(passive);
			}
		} catch (Exception e) {
		}
		return passive;
	}

}
