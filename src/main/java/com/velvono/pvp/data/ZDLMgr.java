/*
 * Fetches player data from a remote server and keeps a locally stored history of looked-up
 * players. UserInfo holds one player, parsed from JSON keys that saveHistoryUsers writes back, so
 * the history round-trips through one config key. The shared instance() owns the in-memory
 * history: getHistoryUsers reloads it from storage, addUserInfo and removeUserInfo edit it, and
 * saveHistoryUsers must be called to persist edits. The do* methods build a request URL from a
 * configurable template plus a time-derived key, save the body to a named file and return it as
 * text, or null on failure.
 */
package com.velvono.pvp.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.WebViewActivity;
import com.velvono.international.R;

import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZDLMgr {

	/**
	 * Only name, id, time and url go to and from JSON, so portrait and exifinfo are not kept
	 * across a save and reload.
	 */
	public static class UserInfo {
		public String name;
		public Bitmap portrait;
		public String time;
		public String id;
		public String url;
		public String exifinfo;

		/**
		 * Set only by getHistoryUsers, for entries loaded from storage.
		 */
		boolean isHisotry = false;

		public UserInfo() {
		}

		/**
		 * The name doubles as the id, so removeUserInfo matches such entries by name.
		 */
		public UserInfo(String n) {
			name = n;
			id = name;
		}

		/**
		 * optString gives an empty string for a missing key, so id is not null when built this
		 * way.
		 */
		public UserInfo(JSONObject jobj) {
			name = jobj.optString("userName");
			id = jobj.optString("dotabuffId");
			time = jobj.optString("latestMatchTime");
			url = jobj.optString("userImgUrl");
		}

		/**
		 * Loads once and caches in portrait; if the load from url yields null, the bundled
		 * drawable is used instead, and later calls reuse whichever bitmap was set.
		 */
		public Bitmap getPortrait(Context ctx) {
			if (portrait == null) {
				BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT,
						url, "zdl_", ".jpg");
				portrait = bt.loadBitmapNetOrLocal();
			}
			if (portrait == null)
				portrait = BitmapToolkit.getBimtapFromResource(ctx,
						R.drawable.icon_teemo);
			return portrait;
		}

		/**
		 * Never returns null: null input, text without the id key, or a parse failure give an
		 * empty vector, and entries added before an exception are kept.
		 */
		public static Vector<UserInfo> decodeUsers(String json) {
			Vector<UserInfo> resultUsers = new Vector<UserInfo>();
			try {
				if (json != null) {
					if (json.contains("dotabuffId")) {
						JSONArray array = new JSONArray(json);
						for (int i = 0; i < array.length(); ++i) {
							JSONObject jobj = array.optJSONObject(i);
							resultUsers.add(new UserInfo(jobj));
						}
					}
				}
			} catch (Exception e) {
			}
			return resultUsers;
		}

		/**
		 * Opens the page only when web lookup is enabled or useWebForce is true; the toast appears
		 * only in the enabled-but-not-forced case. The [id] placeholder is filled with this user's
		 * id.
		 */
		public void viewWebDetial(Context ctx, boolean useWebForce) {
			String weburl = UMengUtil.loadUmConfigure(ctx,
					"zdl_detail_web_url", "http://dotamax.com/player/detail/[id]");
			if (enableWebZDL(ctx) || useWebForce) {
				if (useWebForce == false) Utils.ToastShow(ctx,
						"客户端查询暂时不可用,使用网页版战绩查询.");
				try {
					weburl = weburl.replace("[id]", id);
					WebViewActivity.startActivityNoADNromal(ctx, weburl, true);
				} catch (Exception e) {

				}
			}
		}
	}

	// 用户搜索
	public static final String URL_SEARCH_USER = "http://203.0.113.10:8080/dotabuff_server/servlet/SearchUserServlet?userName=[user]";
	// 用户信息
	public static final String URL_USER_BASEINFO = "http://203.0.113.10:8080/dotabuff_server/servlet/GetBaseInfoServlet?id=[id]";
	// 所有比赛记录
	public static final String URL_USER_MATCH_INFO = "http://203.0.113.10:8080/dotabuff_server/servlet/GetMatchesServlet?id=[id]";
	// 胜率排行
	public static final String URL_USER_HERO_WINRATE = "http://203.0.113.10:8080/dotabuff_server/servlet/GetHerosServlet?id=[id]";

	/**
	 * True when the configured zdl_web_url value is longer than 10 characters.
	 */
	public static boolean enableWebZDL(Context ctx) {
		String weburl = UMengUtil.loadUmConfigure(ctx, "zdl_web_url");
		return weburl.length() > 10;
	}

	/**
	 * Sends a GET to the configured or default list URL and returns that URL only if a response
	 * arrived without the not-found text; otherwise null.
	 */
	public static String getWebUrl(Context mThis, String nickname) {
		String weburl = UMengUtil.loadUmConfigure(mThis, "zdl_web_url",
				"http://300report.jumpw.com/list.html?name="
						+ URLEncoder.encode(nickname));

		HttpToolkit http = new HttpToolkit(weburl);
		http.DoGet();
		String response = http.GetResponse();
		if (response == null || response.contains("找不到角色信息"))
			weburl = null;
		return weburl;
	}

	private static final String KEY_LAST_USER = "key_last_user_name";

	private static final String KEY_USERS = "key_history_users";

	/**
	 * Set by addUserInfo; nothing in this class resets it.
	 */
	public boolean needRefresh = false;

	// 读取本地的历史
	private Vector<UserInfo> mHistoryUsers = new Vector<UserInfo>();

	/**
	 * Replaces the in-memory list with the stored one, so additions not yet saved with
	 * saveHistoryUsers are lost.
	 */
	public Vector<UserInfo> getHistoryUsers(Context c) {
		String json = ConfigHelper.GetInstance(c).loadKey(KEY_USERS);
		mHistoryUsers = UserInfo.decodeUsers(json);
		for (UserInfo info : mHistoryUsers) {
			info.isHisotry = true;
		}

		return mHistoryUsers;
	}

	/**
	 * Key is the first five digits of the current millisecond time times 43; a time string
	 * starting 12345 gives key 530835. The templates already hold a query string, hence the
	 * ampersand.
	 */
	public String getURL(String url) {
		long now = System.currentTimeMillis();
		int key = Integer.parseInt((now + "").substring(0, 5)) * 43;

		return url + "&key=" + key;
	}

	public static ZDLMgr _instance = null;
	
	/**
	 * Created on first call; callers share one history list through it.
	 */
	public static ZDLMgr instance(){
		if(_instance == null) _instance = new ZDLMgr();
		return _instance;
	}

	/**
	 * Writes the same four keys UserInfo(JSONObject) reads. If a put fails, users written so far
	 * are still saved; commit follows saveKey to persist.
	 */
	public void saveHistoryUsers(Context c) {
		JSONArray jarray = new JSONArray();
		try {
			for (UserInfo info : mHistoryUsers) {
				JSONObject jobj = new JSONObject();
				jobj.put("userName", info.name);
				jobj.put("dotabuffId", info.id);
				jobj.put("latestMatchTime", info.time);
				jobj.put("userImgUrl", info.url);
				jarray.put(jobj);
			}
		} catch (Exception e) {
		}
		ConfigHelper.GetInstance(c).saveKey(KEY_USERS, jarray.toString());
		ConfigHelper.GetInstance(c).commit();
	}

	public void saveUsers() {
	}

	/**
	 * Removing any entry with the same id first keeps ids unique and moves a repeated user to the
	 * end.
	 */
	public void addUserInfo(UserInfo inInfo) {
		removeUserInfo(inInfo);
		mHistoryUsers.add(inInfo);
		needRefresh = true;
	}

	public void removeUserInfo(UserInfo inInfo) {
		// Walks backwards so a removal does not shift entries still to be checked; every match is
		// removed.
		for (int i = mHistoryUsers.size() - 1; i >= 0; --i) {
			if (mHistoryUsers.get(i).id.equals(inInfo.id)) {
				mHistoryUsers.remove(i);
			}
		}
	}

	// 得到最后的使用用户

	public String getLastQueryName(Context c) {
		// Empty string when no search has been made.
		return ConfigHelper.GetInstance(c).loadKey(KEY_LAST_USER, "");
	}

	// 查询用户名称信息
	public String doSearchUser(Context c, String nickname) {
		// Saved before the request, so the name is remembered even when the search fails.
		ConfigHelper.GetInstance(c).saveKey(KEY_LAST_USER, nickname);
		ConfigHelper.GetInstance(c).commit();
		String result = null;
		try {
			String searchUrl = UMengUtil.loadUmConfigure(c, "zdl_searchUser",
					getURL(URL_SEARCH_USER));
			// The nickname is URL-encoded as UTF-8 before filling the [user] placeholder.
			String url = searchUrl.replace("[user]",
					URLEncoder.encode(nickname, "utf-8"));
			BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_JSON_DATE,
					url, "", "");
			bt.setOutPutFileName("zdl_user.json");
			// An empty or missing body leaves result null; bytes are decoded with the platform
			// default charset.
			byte[] bytes = bt.loadBytesNet();
			if (bytes != null && bytes.length > 0) {
				result = new String(bytes);
			}
		} catch (Exception e) {
		}

		return result;
	}

	// 得到用户的基本信息

	public String doGetBaseInfoServlet(Context c, String id) {
		String result = null;
		try {
			// The time key is appended to the built-in template before the config lookup, then
			// [id] is filled.
			String url = UMengUtil.loadUmConfigure(c, "zdl_getBaseInfo",
					getURL(URL_USER_BASEINFO)).replace("[id]", id);
			BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_JSON_DATE,
					url, "", "");
			bt.setOutPutFileName("zdl_user_base_info.json");
			byte[] bytes = bt.loadBytesNet();
			if (bytes != null && bytes.length > 0) {
				result = new String(bytes);
			}
		} catch (Exception e) {
		}

		return result;
	}

	// 得到最近的公共赛信息
	public String doGetMatches(Context c, String id) {
		String result = null;
		try {
			// Same flow as doGetBaseInfoServlet, with its own config key and output file.
			String url = UMengUtil.loadUmConfigure(c, "zdl_getMatches",
					getURL(URL_USER_MATCH_INFO)).replace("[id]", id);
			BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_JSON_DATE,
					url, "", "");
			bt.setOutPutFileName("zdl_user_maches.json");
			byte[] bytes = bt.loadBytesNet();
			if (bytes != null && bytes.length > 0) {
				result = new String(bytes);
			}
		} catch (Exception e) {
		}

		return result;
	}

	// 得到最近胜率记录
	public String doGetHeroWinRate(Context c, String id) {
		String result = null;
		try {
			// Same flow again, with the win-rate config key and output file.
			String url = UMengUtil.loadUmConfigure(c, "zdl_getHeroWinRate",
					getURL(URL_USER_HERO_WINRATE)).replace("[id]", id);
			BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_JSON_DATE,
					url, "", "");
			bt.setOutPutFileName("zdl_user_winrate.json");
			byte[] bytes = bt.loadBytesNet();
			if (bytes != null && bytes.length > 0) {
				result = new String(bytes);
			}
		} catch (Exception e) {
		}

		return result;
	}
}
