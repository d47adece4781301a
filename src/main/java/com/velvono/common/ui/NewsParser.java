/*
 * Fetches one page of a news list and turns it into a JSONArray, either from a JSON endpoint or by
 * running a regex pattern over downloaded HTML. parse takes the pattern route whenever mPattern is
 * set and the JSON route otherwise; each route builds the page url with getPagedUrl and fetches
 * through the static download helpers, which cache the bytes in BitmapToolkit's DIR_THUMB keyed by
 * url. Charset, refresh flag, content replacements, JSON strip strings and useHTTP are instance
 * state that must be set before parse is called to take effect. The constructors differ only in
 * which of these fields they fill.
 */
package com.velvono.common.ui;

import android.util.Log;

import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * to parser all json or html
 * 
 */
public class NewsParser {

    private String TAG = "NewsParser";
    // use http instead of the cached download
    public boolean useHTTP = false;
    // json
    public String mJsonRequestUrl;
    public String mDetailURL;
    public String mJsonArrayKey;
    // urls for the pattern parsing
    public String mUrlIndex, mUrlFirst;
    public String mHtmlToParse;
    public String mPattern;
    public String mName;
    /**
     * Field names handed to RegexParser.decodeData together with mPattern.
     */
    public String[] mPattentKeys;
    public String mHttpHeader;
    /**
     * Strings cut out of the raw JSON text before it is parsed, applied in array order.
     */
    public String[] JSONToReplace;
    private String mType;
    private boolean mNeedRefresh = true;
    private String[] mToReplace;
    private String[] mToValue;
    private String mCharSet;
    public RegexParser mRP;

    public NewsParser(String name, String type, String httpheader,
            String requestURL, String detailURL, String jsonarraykey) {
        this.mName = name;
        this.mType = type;
        this.mHttpHeader = httpheader;
        this.mDetailURL = detailURL;
        this.mJsonRequestUrl = requestURL;
        this.mJsonArrayKey = jsonarraykey;
    }

    public NewsParser(String requestURL, String jsonarraykey) {
        this.mName = null;
        this.mType = null;
        this.mHttpHeader = null;
        this.mDetailURL = null;
        this.mJsonRequestUrl = requestURL;
        this.mJsonArrayKey = jsonarraykey;
    }

    public NewsParser(String name, String pattern, String[] keys, String uindex) {
        this.mName = name;
        this.mPattern = pattern;
        this.mPattentKeys = keys;
        this.mUrlIndex = uindex;
        this.mUrlFirst = null;
    }
    
    public NewsParser(String url) {
        this.mUrlIndex = url;
        this.mUrlFirst = url;
    }

    public NewsParser(String name, String pattern, String[] keys, String urlFirst, String uindex) {
        this.mName = name;
        this.mPattern = pattern;
        this.mPattentKeys = keys;
        this.mUrlIndex = uindex;
        this.mUrlFirst = urlFirst;
    }

    /**
     * 
     * @param htmlname
     *            网址
     * @param needRefresh
     *            如果之前有缓存，且本参数为true，是否要刷新
     */
    public static String downloadHtml(String htmlname, boolean needRefresh, String charSet) {
        // Cached bytes are read first when the cache entry exists; the net is tried when nothing
        // was read or a refresh is asked for, and only a successful net load overwrites the cache,
        // so a failed refresh still returns the old copy. A failed load gives "", an unsupported
        // charset gives "", and with no charset the bytes are decoded with the platform default.
        byte b[] = null;
        String result = null;
        BitmapToolkit bt = getCache(htmlname);
        if (bt.isExist()) {
            b = bt.loadBytesNetOrLocal();
        }
        if (b == null || needRefresh) {
            byte bnet[] = bt.loadBytesNet();
            if (bnet != null) {
                b = bnet;
                bt.saveByte(b);
            }
        }
        if (null == b) {
            result =  "";
        }else if(Utils.exist(charSet)){
            try{
                result = new String(b, charSet);
            }catch (Exception e) {
                result = "";
            }
        }
        else {
            result = new String(b);
        }
        return result;
    }

    public static String downloadHtml(String htmlname, boolean needRefresh) {
        return downloadHtml(htmlname, needRefresh, null);
    }

    /**
     * Every cache entry lives in DIR_THUMB and is keyed by the full url, so urls that differ only
     * in page number are cached separately.
     */
    private static BitmapToolkit getCache(String htmlname) {
        return new BitmapToolkit(BitmapToolkit.DIR_THUMB,
                htmlname, "", "");
    }

    /**
     * 从网络获取 ,本地/net ;
     */
    public static String httpGetHtml(String htmlname, String jsonHeader) {
        // Both shorter overloads always refresh from the net; only the four-argument form can
        // answer straight from the cache.
        return httpGetHtml(htmlname, jsonHeader, null);
    }

    public static String httpGetHtml(String htmlname, String jsonHeader, String charSet) {
        return httpGetHtml(htmlname, jsonHeader, charSet, true);
    }

    public static String httpGetHtml(String htmlname, String jsonHeader,
            String charSet, boolean needRefresh) {
        // read the cache first, then the net when refreshing or nothing is cached
        String result = null;
        // Cached bytes are decoded with the platform default charset even when charSet is given.
        BitmapToolkit bt = getCache(htmlname);
        if (bt.isExist()) {
            byte b[] = bt.loadBytesNetOrLocal();
            result = new String(b);
        }
        if (needRefresh || result == null) {
            HttpToolkit http = new HttpToolkit(htmlname);
            int code;
            HashMap<String, String> maps = JsonUtils
                    .jsonArrayStringToHeaderMap(jsonHeader);
            // With a charset the request goes through DoGetLuanma and the header map is not sent;
            // without one, the headers JsonUtils builds from jsonHeader go with DoGet.
            if (null == charSet) {
                code = http.DoGet(maps);
            } else {
                code = http.DoGetLuanma(charSet);
            }
            // Only a 200 replaces the cache, storing the response re-encoded in the default
            // charset; any other code falls back to whatever is cached. The result is null when a
            // 200 carries no body, or when the net fails with nothing cached.
            if (code == 200) {
                result = http.GetResponse();
                if (result != null) {
                    bt.saveByte(result.getBytes());
                }
            } else {
                // get from local when net fail
                byte b[] = bt.loadBytesNetOrLocal();
                if (b != null) {
                    try {
                        result = new String(b);
                    } catch (Exception e) {
                    }
                }
            }

        }
        return result;
    }

    /**
     * The UTF_8 default applies only to callers of this getter; the fetch methods pass mCharSet
     * itself, so a null charset there means default decoding.
     */
    public String getCharSet() {
        return mCharSet == null ? "UTF_8" : mCharSet;
    }

    /**
     * Page 1 returns mUrlFirst when one is set; otherwise both placeholders take the page number,
     * e.g. list_$page.html with page 3 gives list_3.html. The url-only constructor sets mUrlFirst
     * to the same url, so its page 1 is that url unchanged.
     */
    private String getPagedUrl(String urlID, int page) {
        if (page == 1 && Utils.exist(this.mUrlFirst))
            return this.mUrlFirst;
        return urlID.replace("$page", "" + page).replace("[index]",
                "" + page);
    }

    public boolean hasPageIndex(String urlID) {
        return (urlID.contains("$page") || urlID.contains("[index]"));
    }

    public String getType() {
        return mType;
    }

    public boolean hasType() {
        return mType != null && mType.length() > 0;
    }

    public boolean isType(String type) {
        if (hasType()) {
            return this.mType.equals(type);
        } else {
            return false;
        }
    }

    /**
     * The two routes fail differently: the JSON route mostly answers with an empty array, while
     * the pattern route answers null past the last page or on any exception.
     */
    public JSONArray parse(int page) {
        JSONArray infos = new JSONArray();
        if (mPattern != null) {
            infos = parsePattern(page);
        } else {
            infos = this.parseJsonData(page);
        }
        return infos;
    }

    public JSONArray parseJsonData(int page) {
        JSONArray infos = new JSONArray();
        String requestId = getPagedUrl(mJsonRequestUrl, page);
        Log.i(TAG, mNeedRefresh + "request url : " + requestId);
        // Any exception, such as a null download reaching the strip loop or text that is not valid
        // JSON, is swallowed and leaves infos as it was last set.
        try {
            String json = httpGetHtml(requestId, mHttpHeader, mCharSet,
                    mNeedRefresh);
            if (JSONToReplace != null && JSONToReplace.length > 0) {// strip the listed parts
                for (String jtr : JSONToReplace) {
                    json = json.replace(jtr, "");
                }
            }
            // A key containing "|" walks nested objects, e.g. data|list reads jobj.data.list; a
            // missing middle object throws and leaves the empty array, while a missing last key
            // gives null. With no key, the whole text is parsed as an array.
            if (mJsonArrayKey != null && json != null) {
                JSONObject jobj = new JSONObject(json);
                if(mJsonArrayKey.contains("|")){
                    String[] keys =  mJsonArrayKey.split("\\|");
                    JSONObject jparent = jobj;
                    for(int i = 0; i < keys.length; i++){
                        if(i < keys.length-1){
                            jparent = jparent.optJSONObject(keys[i]);
                        }else{
                             infos = jparent.optJSONArray(keys[i]);
                        }
                    }
                }else{
                    infos = jobj.optJSONArray(mJsonArrayKey);
                }
            } else {
                infos = new JSONArray(json);
            }
        } catch (Exception e) {
        }
        return infos;
    }

    private JSONArray parsePattern(int page) {
        JSONArray infos = null;
        if (mRP == null) {
            mRP = new RegexParser();
        }
        try {
            // next page ,just return null
            if (!hasPageIndex(mUrlIndex)) {
                if (page > 1) {
                    return infos;
                }
            }
            String urlID = getPagedUrl(mUrlIndex, page);
            Log.i(TAG, mNeedRefresh + "request url : " + urlID);
            // useHTTP goes through httpGetHtml, which always refreshes and ignores mNeedRefresh;
            // otherwise downloadHtml honours that flag.
            if (useHTTP) {
                mHtmlToParse = httpGetHtml(urlID, null, mCharSet);
            } else {
                mHtmlToParse = downloadHtml(urlID, mNeedRefresh, mCharSet);
            }
            
            // Pairs are applied in order, and each replacement works on the output of the one
            // before; mToValue must be at least as long as mToReplace.
            if (mToReplace != null) {
                for (int i = 0; i < mToReplace.length; i++) {
                    mHtmlToParse = mHtmlToParse.replace(mToReplace[i],
                            mToValue[i]);
                }
            }
            infos = mRP.decodeData(mPattern, mHtmlToParse,
                    mPattentKeys);
        } catch (Exception e) {

        }
        return infos;
    }

    public void setCharSet(String charSet) {
        mCharSet = charSet;
    }

    /**
     * Both lists are ";" separated and paired by position, e.g. "a;b" with "1;2" turns a into 1
     * and b into 2; "a;b" with "1;" turns b into nothing.
     */
    public void setContentReplacement(String toReplace, String toValue) {
        // The -1 limit keeps trailing empty values, so "1;" yields two values with the second
        // empty; toReplace is split without it, so trailing empty keys are dropped.
        mToReplace = toReplace.split(";");
        mToValue = toValue.split(";", -1);
    }

    public void setContentReplacement(String[] toReplace, String[] toValue) {
        mToReplace = toReplace;
        mToValue = toValue;
    }

    /**
     * set is need refresh when load
     */
    public void setNeedRefresh(boolean refresh) {
        // When false, downloadHtml serves cached bytes without a net call whenever the cache has
        // any.
        this.mNeedRefresh = refresh;
    }

}
