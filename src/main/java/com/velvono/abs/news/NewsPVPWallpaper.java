/*
 * Loads wallpaper entries from a JSON list endpoint and wraps each as NewsInfoViewWallPaper, so
 * opening one shows the picture viewer. parse URL-decodes each object, renames its fields to the
 * keys NewsInfo reads and derives a full-size image URL from the thumbnail. getHtmlFormated tries
 * three marker pairs in turn and falls back to the whole page.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsPVPWallpaper extends NewsMgr {

    public NewsPVPWallpaper() {
        // load adds this to the page, so page 1 is requested as page 0.
        mPageOffset = -1;
        String urlIndex = "http://apps.game.qq.com/cgi-bin/ams/module/ishow/V1.0/query/workList_inc.cgi?activityId=2735&sVerifyCode=ABCD&sDataType=JSON&iListNum=20&totalpage=0&page=$page&iOrder=0&SearchKey=sProdName&iSortNumClose=1&iAMSActivityId=51991&_everyRead=true&iTypeId=2&iFlowId=267733&iActId=2735&iModuleId=2735&_=1473388782135";
        initJsonParse(urlIndex, "List");
    }


    public String getHtmlFormated(NewsInfo item) {
        String html = "";
        String originHtml = NewsParser.httpGetHtml(item.mHtmlDetailUrl, null, "utf-8");

        //<div class="contentPage_bg">
        html = getHtmlContent(originHtml,
                "<div class=\"contentPage_bg\">",
                "<div class=\"bottom\">",
                false);
        // Root-relative upload paths become absolute; this runs only on the first marker pair's
        // result.
        html = Utils.replace(html,"src=\"/upload","src=\"http://300.jumpw.com/upload");

        if(!Utils.exist(html)){
            html = getHtmlContent(originHtml,
                    "div class=\"arc-neir\">",
                    "<div class=\"fanye xyy0\" id=\"pager\">",
                    false);
        }
        if(!Utils.exist(html)){
            html = getHtmlContent(originHtml,
                    "<div class=\"page-box article\">",
                    "<div id=\"comment\">",
                    false);
        }
        // When no marker pair matches, the raw page is returned.
        if(!Utils.exist(html)){
            html = originHtml;
        }
        return html;
    }


    @Override
    public void formatNewsInfo(NewsInfo info) {
        info.mHtmlDetailUrl = handleUrl(info.mHtmlDetailUrl);
        // Splits a name like "A-B" into mOriginName "A" and mVideoUrl "videoB"; with more dashes
        // only the first two parts are used.
        if (info.mName.contains("-")) {
            String[] names = info.mName.split("-");
            if (names.length >= 2) {
                info.mVideoUrl = "video" + names[1];
                info.mOriginName = names[0];
            }
        }
    }

    /**
     * Empty or null input gives a fixed placeholder image; otherwise the literal Chinese filename
     * prefix is URL-encoded with the platform default charset and all blanks are removed.
     */
    public static String handleUrl(String inurl) {
        if (inurl == null || inurl.length() == 0) {
            return "http://data.300hero.net/images/skillimg/no.jpg";
        }
        return RegexParser.removeAllBlank(inurl.replace("QQ图片",
                URLEncoder.encode("QQ图片")));
    }


    @Override
    public Vector<NewsInfoViewDetail> parse(JSONArray jarray, String type) {
        Vector<NewsInfoViewDetail> result = new Vector<NewsInfoViewDetail>();
        if (jarray == null)
            return result;
        if (jarray.length() == 0)
            return result;

        JSONObject jobj = null;
        for (int i = 0; i < jarray.length(); i++) {
            jobj = jarray.optJSONObject(i);
            // Decodes the whole JSON text and parses it again, so encoded field values come out
            // readable.
            jobj = JsonUtils.obj(URLDecoder.decode(jobj.toString()));
            JsonUtils.renameKey(jobj, "sProdName","name");
            JsonUtils.renameKey(jobj, "dtInputDT", "time");
            JsonUtils.renameKey(jobj, "sProdImgNo_6", "icon");
            String icon = jobj.optString("icon");
            if (Utils.exist(icon)) {
                // Stores under "port" the icon with "thumb_" removed and ".jpg/200" turned into
                // ".jpg/0", for example "a/thumb_b.jpg/200" becomes "a/b.jpg/0".
                JsonUtils.replace(jobj,"port",icon.replace("thumb_", "").replace(".jpg/200", ".jpg/0"));
            }
            NewsInfoViewWallPaper info = new NewsInfoViewWallPaper(jobj);
            info.setType(type);
            info.mNewsMgr = this;
            result.add(info);
        }
        return result;
    }
}
