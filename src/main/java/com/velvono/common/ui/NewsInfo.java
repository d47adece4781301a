/*
 * Holds one news list entry, built from a JSON object, from a parsed JSON array via parse, or left
 * empty for native ad items that carry an ad object and a view. The constructor copies the JSON
 * fields, and the getters turn text into Spanned for display and derive cache file names from the
 * icon url. The type string drives how items are handled: parse stamps every entry with the
 * caller's type, and TYPE_NATIVE entries forward exposure to the ADMgr given to setADMgr. toJson
 * writes a subset of the fields back out, and getDetailHtml fetches the detail page.
 */
package com.velvono.common.ui;

import android.text.Spanned;
import android.view.View;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.news.NewsMgr;
import com.velvono.common.ad.ADMgr;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsInfo extends AbsPerson {

    public static final String TYPE_UMCOMMENT = "type_umcomment";
    public static final String TYPE_NATIVE = "type_native";
    private ADMgr mADmgr;
    public void setADMgr(ADMgr adMgr) {
        this.mADmgr = adMgr;
    }

    /**
     * Does nothing until setADMgr has supplied a manager; NewsPictureAdapter calls it each time a
     * native item is bound.
     */
    public void onNativeExposured(Object object, View mDetailContainer) {
        if (mADmgr != null) {
            mADmgr.onNativeExposured(object, mDetailContainer);
        }
    }

    // native ad data
    public Object mObject;
    public View mView;

    public NewsMgr mNewsMgr;
    public String mName;
    public String mDes;
    public String mTime;
    public String mVideoUrl;
    public JSONObject mJsonObject;
    public String mOriginName;

    public boolean mIsIgnore = false;
    public String mCompareFlag = null;

    public String mHtml = null;
    public String mHtmlDetailUrl = null;
    public String mHtmlDetailID = null;
    /**
     * http header
     */
    public String mHtmlHeader = null;

    private String mType = null;

    public String mBtnDes = "";

    public NewsInfo() {

    }

    public NewsInfo(JSONObject jobj) {
        this.mJsonObject = jobj;
        mName = jobj.optString("name");
        // When getSubString returns a piece for the 【 】 markers, that piece is cut from the name
        // and RegexParser.removeAllBlank then strips blanks; otherwise the name is kept as given.
        String toRepalce = Utils.getSubString(mName, "【", "】", true);
        if (toRepalce != null) {
            mName = mName.replace(toRepalce, "");
            mName = RegexParser.removeAllBlank(mName);
        }
        mDes = jobj.optString("des");
        mIcon = jobj.optString("icon");
        mPortraitURL = jobj.optString("port");
        mTime = jobj.optString("time");
        mType = jobj.optString("type");
        mKey = jobj.optString("key");
        mHtmlDetailUrl = jobj.optString("url").replace("\\/", "/");
        mVideoUrl = jobj.optString("videourl");
    }

    /**
     * Prefers the portrait url, and falls back to the icon when the portrait is null or empty.
     */
    public String getLargeImg() {
        if (mPortraitURL != null && mPortraitURL.length() > 0) {
            return mPortraitURL;
        } else {
            return mIcon;
        }
    }

    @Override
    public Spanned getShowName() {
        return Utils.getSpannedText(mName);
    }

    @Override
    public Spanned getShowDes() {
        return Utils.getSpannedText(mDes);
    }

    public Spanned getShowBtnDes(){
        return Utils.getSpannedText(mBtnDes);
    }

    public Spanned getShowTime() {
        return Utils.getSpannedText(StyleUtil.getColorChengFont(mTime, false));
    }

    @Override
    public String getSDCardDir() {
        return BitmapToolkit.DIR_THUMB;
    }

    /**
     * Icon and json cache names share the MD5 of the icon url and differ only in extension, so
     * both names change when the icon url changes.
     */
    @Override
    public String getIconName() {
        return BitmapToolkit.calculateMd5(mIcon) + ".jpg";
    }

    @Override
    public String getJsonName() {
        return BitmapToolkit.calculateMd5(mIcon) + ".htm";
    }

    public boolean hasVideo() {
        return mVideoUrl != null && mVideoUrl.length() > 0;
    }

    public boolean hasType() {
        return mType != null && mType.length() > 0;
    }

    public boolean isType(String type) {
        if (hasType()) {
            return mType.equals(type);
        } else {
            return false;
        }
    }

    public String getType() {
        return mType;
    }

    /**
     * Turns an empty string into null so that hasType and isType treat "" and null alike.
     */
    public void setType(String type) {
        if (type != null && type.length() == 0) {
            mType = null;
        } else {
            this.mType = type;
        }
    }

    /**
     * The url comes from the argument, while the headers come from this instance's mHtmlHeader, a
     * JSON array of "name:value" strings; e.g. ["Referer:x"] maps Referer to x. An entry without a
     * colon throws, and the catch keeps the headers added before it. Returns null unless the GET
     * answers 200.
     */
    public String getDetailHtml(NewsInfo js) {
        String result = null;
        HttpToolkit http = new HttpToolkit(js.mHtmlDetailUrl);
        HashMap<String, String> maps = null;
        if (mHtmlHeader != null) {
            try {
                JSONArray jheads = new JSONArray(mHtmlHeader);
                maps = new HashMap<String, String>();
                String head;
                for (int i = 0; i < jheads.length(); i++) {
                    head = jheads.optString(i);
                    maps.put(head.split(":")[0], head.split(":")[1]);
                }
            } catch (Exception e) {

            }
        }
        if (http.DoGet(maps) == 200) {
            result = http.GetResponse();
        }
        return result;
    }

    public static Vector<NewsInfo> parse(JSONArray jarray, String type) {
        Vector<NewsInfo> result = new Vector<NewsInfo>();
        // A null or empty array gives an empty vector, not null.
        if (jarray == null || jarray.length() == 0)
            return result;
        for (int i = 0; i < jarray.length(); i++) {
            NewsInfo winfo = new NewsInfo(jarray.optJSONObject(i));
            // Overwrites the type read from JSON, so every entry carries the caller's type; an
            // empty or null type leaves it unset.
            winfo.setType(type);
            result.add(winfo);
        }
        return result;
    }

    /**
     * org.json drops a key whose value is null, and port and videourl are not written, so reading
     * this back through the constructor loses the portrait and video urls.
     */
    public String toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("name", mName);
            result.put("icon", mIcon);
            result.put("des", mDes);
            result.put("url", mHtmlDetailUrl);
            result.put("key", mKey);
            result.put("type", mType);
            result.put("time", mTime);
        } catch (Exception e) {

        }
        return result.toString();
    }

}
