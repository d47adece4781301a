/*
 * Searches a news API by keyword and shows each news article's page. The constructor builds the
 * request URL from the key, and load rewrites its item range for each page before calling the base
 * loader. parse keeps only news entries and rewrites them into name, time, url and icon fields.
 * getHtmlFormated cuts the article body out of the fetched page.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsYiDian extends NewsMgr {
    private String mSearchKey;

    public NewsYiDian() {
    }

    public NewsYiDian(String key) {
        if (Utils.exist(key)) {
            // A key such as "abc 头条" is searched as "abc"; only the form of the suffix with a
            // leading space is removed.
            if (key.contains(" 头条")) {
                key = key.replace(" 头条", "");
            }
            mSearchKey = key;
            String urlindex = "http://www.yidianzixun.com/api/q/?path=channel|news-list-for-keyword&display=[name]&word_type=token&fields=docid&fields=category&fields=date&fields=image&fields=image_urls&fields=like&fields=source&fields=title&fields=url&fields=comment_count&fields=summary&fields=up&cstart=$page&cend=20&version=999999&infinite=true";
            urlindex = urlindex.replace("[name]", key);
            // The built URL goes through loadUmConfigure under news_yidian_url, and its return
            // value is the URL the parser uses.
            urlindex = UMengUtil.loadUmConfigure(UMengSnsUtil.instance().getActivity(), "news_yidian_url", urlindex);
            mNewsParse = new NewsParser(urlindex, "result");
        }
    }

    @Override
    public Vector<NewsInfo> load(int page) {
        // cstart and cend are zero-based item offsets, 20 items per page, as the url asks for page
        // 1. Page 1 gives 0 to 20 and page 3 gives 40 to 60.
        if (mNewsParse != null) {
            // replaceAll matches any digits, so the cend set by an earlier call is overwritten
            // each time.
            mNewsParse.mJsonRequestUrl = mNewsParse.mJsonRequestUrl.replaceAll("cend=\\d+", "cend=" + page * 20);
        }
        return super.load((page - 1) * 20);// start from 0
    }

    @Override
    public Vector<NewsInfoViewDetail> parse(JSONArray jarray, String type) {
        Vector<NewsInfoViewDetail> result = new Vector();
        if (jarray == null || jarray.length() == 0) {
            return result;
        }
        for (int i = 0; i < jarray.length(); i++) {
            JSONObject item = jarray.optJSONObject(i);
            String url = "http://www.yidianzixun.com/home?page=article&id=" + item.optString("docid");

            // Entries whose ctype is anything else, or is missing, are skipped.
            if (!item.optString("ctype").equals("news")) {
                continue;
            }

            JSONObject fortmatedItem = new JSONObject();
            JsonUtils.replace(fortmatedItem, "name", item.optString("title"));
            JsonUtils.replace(fortmatedItem, "time", item.optString("date"));
            JsonUtils.replace(fortmatedItem, "url", url);
            String icon = item.optString("image");
            // The image goes through a thumbnail proxy; an entry with no image still gets the
            // proxy URL with an empty url parameter.
            icon = "http://i1.go2yd.com/image.php?url=" + icon + "&type=thumbnail_200x140";
            JsonUtils.replace(fortmatedItem, "icon", icon);

            NewsInfoViewDetail info = new NewsInfoViewDetail(fortmatedItem);
            info.setType(type);
            info.mNewsMgr = this;
            result.add(info);
        }
        return result;
    }

    @Override
    public String getHtmlFormated(NewsInfo item) {
        String originHtml = NewsParser.httpGetHtml(item.mHtmlDetailUrl, null, "utf-8");
        String bodyEnd = "</body>";// body end
        String reportStart = "<div class=\"report\">";// 举报 开始
        String[] contentEnds = {bodyEnd, reportStart};
        String html = "";
        // The content div is cut first against </body>, and the report block is tried as its end
        // only if that yields nothing.
        for (String contentEnd : contentEnds) {
            html = getHtmlContent(originHtml, "<div class=\"content\">", contentEnd, false);
            if (Utils.exist(html)) {
                break;
            }
        }
        // If neither end marker yields content, the whole fetched page is returned.
        if (!Utils.exist(html)) {
            html = originHtml;
        }
        return html;
    }

    @Override
    public void formatNewsInfo(NewsInfo info) {
    }

}
