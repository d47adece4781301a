/*
 * Searches a site for a keyword and turns matching list entries into NewsInfo items, and reformats
 * a downloaded detail page. parse downloads the search page, cuts a list id out of it, fetches
 * numbered list pages through NewsParser, keeps entries via filter and sorts them by their time
 * field. getHtml downloads an item's detail page and passes it to format, which trims, deletes and
 * replaces text according to a JSON format entry.
 */
package com.velvono.common.utils;

import android.app.Activity;
import android.content.Context;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengUtil;

import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDocParser {

	public Vector<NewsInfo> parse(String key, boolean needRefresh, int count) {
		Vector<NewsInfo> vResult = new Vector<NewsInfo>();
		JSONArray jResult = new JSONArray();
		// The keyword goes through the one-argument URLEncoder.encode, which uses the platform
		// default charset.
		String url = "http://jingyan.todgo.com/search?keyword="
				+ URLEncoder.encode(key);

		String html = NewsParser.downloadHtml(url, needRefresh);
		// A missing page or one shorter than 100 characters counts as no results, so the caller
		// gets an empty Vector, never null.
		if (html == null || html.length() < 100) {
			return vResult;
		}
		String start = "format=html5; url=http://m.todgo.com/jingyan/list/";
		String end = "\" />";
		// The list id is the text between the start and end markers, as returned by
		// Utils.getSubString with the include flag false; without it no list pages are fetched.
		String urlList = Utils.getSubString(html, start, end, false);
		if (urlList != null && urlList.length() != 0) {
			String[] mIgnoreList = { "技能" };
			// Pages run from 1 to count - 1, so count 3 fetches pages 1 and 2, and count 1 or less
			// fetches none and sorts an empty array.
			for (int i = 1; i < count; i++) {
				JSONArray jarray = parseListPage(
						"http://jingyan.todgo.com/list/" + urlList, i,
						needRefresh);
				// Matches from every page build up in the shared jResult before the single sort
				// below.
				filter(jResult, jarray, key, mIgnoreList);
			}

			vResult = JsonComparator
					.sortJsonArrayByDateToNewsInfo(jResult, "time",
							"http://m.todgo.com/jingyan");
		}

		return vResult;
	}

	public String getHtml(NewsInfo info, Activity act, boolean needRefresh) {
		// The detail page is downloaded from the item's mHtmlDetailUrl, and the same needRefresh
		// flag decides whether NewsParser.downloadHtml refreshes it.
		String html = NewsParser.downloadHtml(info.mHtmlDetailUrl, needRefresh);

		JSONObject object = new JSONObject();
		try {
			object.put("format", "format_todgo");
		} catch (Exception e) {
		}

		return format(act, html);
	}

	/**
	 * Applies one format entry to the page in three steps: it cuts the text between the begin and
	 * end markers, then deletes each semicolon-separated string, then replaces each key of the
	 * replace object with its value.
	 */
	public String format(Context ctx, String in) {
		String json = UMengUtil
				.loadUmConfigure(
						ctx,
						"query_exif",
						"{ \"format_help\": { \"delete\": \"关注微信《英雄小助手》;返回;分享;href=\\\"http:\\/\\/mp.weixin.qq.com\\/;icon icon-right-nav;icon icon-left-nav;navigate-right;card\\\" style=\\\"margin-top:20px\", \"replace\": { \".\\/\": \"http:\\/\\/web.helpsite.example\\/\" } }, \"head_duowan\": { \"Dw-Ua\": \"lolbox&2.1.1b-211&adr&duowan\", \"Dw-Guid\": \"YOUR_DW_GUID\" }, \"form_daqu\": { \"nickname\": \"$name$\", \"daqu\": \"$serverleft$\" }, \"format_duowan\": { \"delete\": \"欢迎下载多玩LOL手机盒子;>评论<;ui-button mls\", \"replace\": { } }, \"form_server\": { \"server\": \"$serverid$\", \"name\": \"$name$\" }, \"format_keyword\": { \"delete\": \"\", \"replace\": {\"margin-top:100px\":\"margin-top:40px\", \"i\\/\": \"http:\\/\\/service.mbox.duowan.com\\/i\\/\" } }, \"format_todgo\": { \"delete\": \"\", \"replace\": { \"\\\"\\/\": \"\\\"http:\\/\\/m.todgo.com\\/\", \"img vsrc=\": \"img src=\", \"shadow=\\\"bs\\\"\":\"style=\\\"height:0%\\\"\" }, \"begin\": \"<html>\", \"end\": \"<div class=\\\"tags\\\">\" } }");
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(json);
			jobj = jobj.optJSONObject("format_todgo");
		} catch (JSONException e) {
		}
		// When the format entry is absent or its JSON fails to parse, the input comes back
		// unchanged, even a null one; the null-or-empty check below runs only after this.
		if (jobj == null) {
			return in;
		}
		if (in == null || (in.length() == 0)) {
			return null;
		}
		if (jobj != null) {
			String begin = jobj.optString("begin");
			String end = jobj.optString("end");
			// The cut happens only when both markers are non-empty; the include flag true is
			// passed to Utils.getSubString.
			if (Utils.exist(begin) && Utils.exist(end)) {
				in = Utils.getSubString(in, begin, end, true);
			}
			String deleteStr = jobj.optString("delete");
			if (Utils.exist(deleteStr)) {
				String[] formatArray = deleteStr.split(";");
				for (String str : formatArray) {
					in = in.replace(str, "");
				}
			}

			JSONObject jReplace = jobj
					.optJSONObject("replace");
			if (jReplace != null) {

				try {
					// Every occurrence of each key is replaced by its value. An exception part way
					// through keeps the replacements already made and stops the rest.
					int n = jReplace.names().length();
					for (int i = 0; i < n; i++) {
						String keyMap = jReplace.names().getString(i);
						String contentMap = jReplace.optString(keyMap);
						in = in.replace(keyMap, contentMap);
					}
				} catch (Exception e) {

				}
			}
		}

		return in;
	}

	private JSONArray parseListPage(String url, int page, boolean needRefresh) {
		// The paged URL is the base url followed by the literal suffix _p$page, and NewsParser
		// gets it together with the plain url.
		String urlPaged = url + "_p$page";
		NewsParser np = new NewsParser(
				"",
				"a href=\"([^\"]+)\"><img vsrc=\"([^\"]+)\" alt=\"([^\"]+)\"[^@]+@([^<]+)<[^@]+@([^<]+)<",
				new String[] { "url", "icon", "name", "des", "time" }, url,
				urlPaged);
		// The tags <time> and <p> are given to setContentReplacement together with '@;@', the '@'
		// separators that the pattern above expects.
		np.setContentReplacement("<time>;<p>", "@;@");
		np.setNeedRefresh(needRefresh);
		return np.parse(page);

	}

	/**
	 * Appends to jarrayOut each entry whose name contains key and none of the ignore words; a null
	 * or empty input adds nothing.
	 */
	private void filter(JSONArray jarrayOut, JSONArray jsonarrayIn,
			String key, String[] ignorelist) {
		if (jsonarrayIn == null || (jsonarrayIn.length() == 0)) {
			return;
		}
		for (int i = 0; i < jsonarrayIn.length(); i++) {
			JSONObject item = jsonarrayIn.optJSONObject(i);
			String name = item.optString("name");
			if (name.contains(key)) {
				boolean isIgnore = false;
				for (String str : ignorelist) {
					if (name.contains(str)) {
						isIgnore = true;
						break;
					}
				}
				if (isIgnore == false) {
					jarrayOut.put(item);
				}
			}
		}
	}
}
