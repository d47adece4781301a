/*
 * Reads a news list from a fixed web endpoint and turns each entry of its data array into a
 * NewsInfoViewDetail. For a chosen entry it downloads the detail page, cuts out a marked section
 * and passes the rest to formatHtml.
 */
package com.velvono.base.fragment;

import com.velvono.abs.news.NewsMgr;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileLegendsNewsMgr extends NewsMgr {
	public MobileLegendsNewsMgr() {
	}

	public MobileLegendsNewsMgr(String key){
		initJsonParse("https://web.mobilelegends.com/news/list?tag=news&page=$page&size=10&_=1508325042459", "data");
	}
	
	@Override
	public Vector<NewsInfoViewDetail> parse(JSONArray jarray, String type) {
		Vector<NewsInfoViewDetail> result = new Vector<NewsInfoViewDetail>();
		// A null or empty array yields an empty vector.
		if (jarray == null || jarray.length() == 0)
			return result;

		for (int i = 0; i < jarray.length(); i++) {
			JSONObject obj = jarray.optJSONObject(i);
			NewsInfoViewDetail info = new NewsInfoViewDetail(obj);
			info.mName = obj.optString("post_name");
			info.mIcon = obj.optString("cover_picture");
			info.mTime = obj.optString("poster_time");
			// The detail page address is built from the entry's id.
			info.mHtmlDetailUrl = "https://web.mobilelegends.com/news/detail-" + obj.optString("id") + "?country=en";
			// The key is the MD5 of the detail URL, so the same article always gets the same key.
			info.mKey = BitmapToolkit.calculateMd5(info.mHtmlDetailUrl);
			info.setType(type);
			info.mNewsMgr = this;
			
			
			// Entries without a target_url are marked as ignored.
			info.mIsIgnore = obj.optString("target_url").length() == 0;

			result.add(info);
		}
		return result;
	}
	
	@Override
	public String getHtmlFormated(NewsInfo item) {
		// The text between the two markers is removed from the page, and formatHtml gets what
		// remains; a page without them, or no page, is left as it is.
		String originHtml = NewsParser.httpGetHtml(item.mHtmlDetailUrl, null, "utf-8");

		String html = Utils.getSubString(originHtml, "<div id=\"newsdetail\">", "<div class=\"headerwrapper\">", true);
		originHtml = Utils.replace(originHtml, html, "");
		html = formatHtml(originHtml);

		return html;
	}
	
	@Override
	public void formatNewsInfo(NewsInfo info) {
	}
	
	@Override
	public boolean ignore(NewsInfo info) {
		// Adds nothing to the superclass check.
		return super.ignore(info);
	}
}
