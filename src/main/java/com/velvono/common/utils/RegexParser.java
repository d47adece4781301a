package com.velvono.common.utils;

import android.os.Handler;
import android.text.Html;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page and turns every match of a regex into one JSON object, with each capture group
 * stored under the key of the same position in the key list.
 */
public class RegexParser {
	/** 头部内容 */
	public String mHeader;
	/** 规则列表 */
	public String mPattern;
	/** 列表 */
	public String[] mKeys;
	/** Url */
	public String mUrlIndex;

	public String mUrlFirst;
	/** 名字 */
	public String mName;

	public RegexParser() {
	}

	private TextView txtOutput;
	private Handler mHandler;
	private String TAG = RegexParser.class.getSimpleName();

	public RegexParser(TextView txt, Handler handler) {
		super();
		this.txtOutput = txt;
		this.mHandler = handler;
	}

	/**
	 * parser构造函数
	 * 
	 * @param p
	 *            pattern
	 * @param k
	 *            String[] key
	 * @param uindex
	 *            String url for index
	 */
	public RegexParser(String n, String p, String[] k, String uindex) {
		mPattern = p;
		mKeys = k;
		mUrlIndex = uindex;
		mUrlFirst = null;
		mName = n;
	}

	/**
	 * 
	 * parser构造函数
	 * 
	 * @param p
	 *            pattern
	 * @param k
	 *            String[] key
	 * @param uindex
	 *            String url for index
	 * @param uf
	 *            String url for first
	 */
	public RegexParser(String n, String p, String[] k, String uf, String uindex) {
		mPattern = p;
		mKeys = k;
		mUrlIndex = uindex;
		mUrlFirst = uf;
		mName = n;
	}

	/**
	 * 获取页面信息
	 */
	public JSONArray parse(long page) {
		JSONArray result = null;
		// Any failure, network or regex, is swallowed, so callers get null rather than an
		// exception.
		try {
			// The literal "[index]" in the index URL is replaced by the page number, e.g.
			// "list_[index].html" with page 3 gives "list_3.html".
			String url = mUrlIndex.replace("[index]", "" + page);
			// Page 1 uses the separate first-page URL when one is set, because the first page's
			// address need not follow the indexed pattern.
			if (page == 1 && mUrlFirst != null) {
				url = mUrlFirst;
			}

			HttpToolkit http = new HttpToolkit(url);
			http.DoGet();
			result = decodeData(mPattern, http.GetResponse(), mKeys);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Logs only when both a TextView and a Handler were given; with the no-view constructors
	 * nothing is logged at all.
	 */
	public void LogE(final String content) {
		if ((txtOutput != null) && (mHandler != null)) {
			MLOG.e(TAG, content);
			final String outPutStr = "<font color=\"#D63A20\">" + content
					+ "</font><br>";
			// The append is posted to the Handler so the TextView is touched on the Handler's
			// thread and not the parsing thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					txtOutput.append(Html.fromHtml(outPutStr));
				}
			});
		}
	}

	public void LogI(final String content) {
		if ((txtOutput != null) && (mHandler != null)) {
			MLOG.i(TAG, content);
			final String outPutStr = content + "<br>";
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					txtOutput.append(Html.fromHtml(outPutStr));
				}
			});
		}
	}

	public void parseHtmls(String pattern, ArrayList<String> urls,
			String[] keys) throws Exception {
		for (String url : urls) {
			parseHtml(pattern, url, keys);
		}
	}

	public void parseHtml(String pattern, String url, String[] keys)
			throws Exception {
		parseHtml(pattern, url, keys, null);
	}

	/**
	 * 获取页面内容
	 * 
	 * @param pattern
	 *            String 模式
	 * @param url
	 *            String url网址
	 * @param keys
	 *            String[] 模式的分子
	 * @param name
	 *            String 输出的内容名字
	 * @return JSONArray 返回JSON数组
	 * @throws Exception
	 */
	public JSONArray parseHtml(String pattern, String url, String[] keys,
			String name) throws Exception {
		return parseHtml(pattern, url, keys, name, true);
	}

	/**
	 * 获取页面内容
	 * 
	 * @param pattern
	 *            String 模式
	 * @param url
	 *            String url网址
	 * @param keys
	 *            String[] 模式的分子
	 * @param name
	 *            String 输出的内容名字
	 * @return JSONArray 返回JSON数组
	 * @throws Exception
	 */
	public JSONArray parseHtml(String pattern, String url, String[] keys,
			String name, boolean fromCache) throws Exception {
		// The parse result is saved under a name derived from the URL, or under name when it is
		// given.
		LogI("parse " + url);
		byte[] data = getBytes(url, fromCache);
		JSONArray jArray = decodeData(pattern, data, keys);
		BitmapToolkit btsave = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT,
				url, "", ".json");
		if (name != null) {
			btsave.setOutPutFileName(name);
		}
		// If the download failed, getBytes returns null and decodeData throws on bytes.length
		// before anything is saved.
		btsave.saveByte(jArray.toString().getBytes());
		return jArray;
	}

	public byte[] getBytesNoCache(String url) {
		BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT
				+ "htmlcache/", url, "", ".html");
		byte[] data = bt.loadBytesNet();
		if (data == null) {
			LogE("parseHtml data=null; url=" + url);
			// Setting data to null here has no effect; a null result is still returned to the
			// caller.
			data = null;
		}
		return data;

	}

	public byte[] getBytes(String url, boolean fromCache) {
		BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT
				+ "htmlcache/", url, "", ".html");
		byte[] data = null;
		if (fromCache) {
			data = bt.loadBytesNetOrLocal();
		} else {
			data = bt.loadBytesNet();
		}
		if (data == null) {
			LogE("parseHtml data=null; url=" + url);
			data = null;
		}
		return data;
	}

	public byte[] getBytes(String url) {
		return getBytes(url, true);
	}

	/**
	 * 解析数据
	 * 
	 * @param strPattern
	 *            String 模式
	 * @param bytes
	 *            String html内容
	 * @param keys
	 *            String[] 模式的分子
	 * @return JSONArray 返回JSON数组
	 * @throws Exception
	 */
	public JSONArray decodeData(String strPattern, byte[] bytes, String[] keys)
			throws Exception {
		int len = bytes.length;
		// Only the first 70000 bytes are decoded, so matches past that point are never found, and
		// a multibyte character may be cut in two at the end.
		if (len > 70000) {
			len = 70000;
		}
		LogI("parseHtml data.length = " + len);
		// Uses the platform default charset.
		String str = new String(bytes, 0, len);
		return decodeData(strPattern, str, keys);
	}

	public static String byteToString(byte[] bytes) {
		int len = bytes.length;
		if (len > 70000) {
			len = 70000;
		}
		String str = new String(bytes, 0, len);
		return str;
	}

	/**
	 * 解析数据
	 * 
	 * @param strPattern
	 *            String 模式
	 * @param values
	 *            CharSequence html内容
	 * @param keys
	 *            String[] 模式的分子
	 * @return JSONArray 返回JSON数组
	 * @throws Exception
	 */
	public JSONArray decodeData(String strPattern, CharSequence values,
			String[] keys) throws Exception {
		// DOTALL lets "." cross line breaks in HTML, and matching ignores case.
		Pattern pattern = Pattern.compile(strPattern, Pattern.DOTALL
				| Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(values);
		JSONArray jArray = new JSONArray();
		int index = 0;
		while (matcher.find()) {
			index++;
			JSONObject jsonObject = new JSONObject();
			// keys must have at least groupCount() entries, or keys[i] throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < matcher.groupCount(); i++) {
				// A group that did not take part in the match gives null, and JSONObject.put with
				// a null value removes the key, so that field is absent.
				String content = matcher.group(i + 1);
				jsonObject.put(keys[i], content);
			}
			jArray.put(jsonObject);
		}
		if (index == 0) {
			LogE("---nofound");
		} else {
			LogI("---found");
		}
		return jArray;

	}

	/**
	 * 
	 * 去除HTML以及空格
	 * 
	 * @param inString
	 *            String 去除HTML标签和空格之前的内容
	 * @return String 返回去除HTML标签和空格之后的内容
	 */
	public static String removeHtmlAndBlank(String inString) {
		if (Utils.exist(inString) == false) {
			return "";
		}
		return removeAllBlank(removeAllHTML(inString));
	}

	/**
	 * 
	 * 去除所有空白字符
	 * 
	 * @param inString
	 *            String 要处理的内容
	 * @return String 返回去除空白之后的内容
	 */
	public static String removeAllBlank(String inString) {
		if (Utils.exist(inString) == false) {
			return "";
		}
		// "\\s*" already covers tab, CR and LF, so the extra alternatives never change the result.
		return inString.replaceAll("\\s*|\t|\r|\n", "");// 去除换行 返回 制表符 空格
	}

	public static String removeUNChina(String inString) {
		if (Utils.exist(inString) == false) {
			return "";
		}

		// Keeps only characters from U+4E00 to U+9FA5; everything else, including digits and Latin
		// letters, is removed.
		return inString.replaceAll("[^\u4e00-\u9fa5]", "");
	}

	public static String removeAllMark(String inString) {
		if (Utils.exist(inString) == false) {
			return "";
		}
		// \p{Punct} is the ASCII punctuation class; letters are kept.
		return inString.replaceAll("\\p{Punct}", "").replaceAll(
				"[~!`@#$%\\^&*,.?;:'\"]", "");
	}

	/**
	 * 去除所有HTML
	 * 
	 * @param inString
	 *            要去除HTML标签的String
	 * @return String 去除HTML标签之后的内容
	 */
	public static String removeAllHTML(String inString) {
		if (Utils.exist(inString) == false) {
			return "";
		}
		return inString.replaceAll("<[^>]*>", "");
	}

	/**
	 * 
	 * 将JsonArray 装换为JsonArray 新的jsonArray 只包含数据不包含键值
	 * 
	 * @param in
	 *            原始的JSONArray
	 * @return jsonArray 返回的新的JSONArray
	 * @throws JSONException
	 */
	public static JSONArray JSONObjectArrayToJarray(JSONArray in, String key)
			throws JSONException {
		// Null or empty input gives null, not an empty array.
		if (in == null || (in.length() == 0)) {
			return null;
		}
		JSONArray result = new JSONArray();
		String str;
		for (int i = 0; i < in.length(); i++) {
			str = in.getJSONObject(i).optString(key);
			result.put(str);
		}
		return result;
	}

	public static String[] subString(String in, String start, String end,
			boolean isIncule) {
		return JsonUtils.jsonArryToString(
				parserSubString(in, start, end, isIncule), "key");
	}

	public static String replaceSubString(String in, String start, String end,
			boolean isInclude) {
		String[] subs = subString(in, start, end, isInclude);
		String result = in;

		if (subs != null) {
			for (String sub : subs) {
				result = result.replace(sub, "");
			}
		}
		return result;
	}

	public static JSONArray subStringToJsonArtray(String in, String start,
			String end, boolean isIncule) {
		String json = parserSubString(in, start, end, isIncule);
		JSONArray result = new JSONArray();

		try {
			JSONArray jsonArray = new JSONArray(json);
			if (jsonArray != null && jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					result.put(jsonArray.optJSONObject(i).optString("key"));
				}
			} else {
				result = null;
			}
		} catch (Exception e) {
		}
		return result;
	}

	private static String parserSubString(String in, String start, String end,
			boolean isIncule) {
		// Empty input gives "", which new JSONArray() rejects, so subStringToJsonArtray then
		// returns an empty array.
		if (Utils.exist(in) == false) {
			return "";
		}
		String result = null;
		RegexParser rp = new RegexParser();
		// The end marker is turned into "@" so that a single-character class [^@]+ can stop at it;
		// an "@" already in the input is treated as an end too.
		String inForamted = in.replace(end, "@");
		// start is inserted into the regex quoted, so it matches as plain text.
		String pattern = "(start[^@]+@)".replace("start", Pattern.quote(start));
		if (!isIncule) {
			pattern = "start([^@]+)@".replace("start", Pattern.quote(start));
		}
		try {
			JSONArray jArray = rp.decodeData(pattern, inForamted,
					new String[] { "key" });
			// "@" is put back as the end marker, with its quotes escaped, because the text is
			// already inside JSON strings.
			result = jArray.toString().replace("@", end.replace("\"", "\\\""));
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
}
