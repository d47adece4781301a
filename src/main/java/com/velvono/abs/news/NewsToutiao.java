/*
 * Searches a news site's JSON search endpoint for a keyword and appends results from a NewsYiDian
 * source with the same key. parse keeps only text and gallery entries hosted on the site, builds a
 * new object with the keys NewsInfo reads, and sorts the list by time. Galleries store their image
 * URLs joined by "@;@" in the detail URL, which getHtmlFormated returns directly instead of
 * downloading.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsToutiao extends NewsMgr {


    /**
     * Created lazily on the first load and reused for later pages.
     */
    NewsYiDian mNewsYiDianMgr;

    public NewsToutiao() {
    }

    /**
     * Orders items by mTime as text in reverse, so the larger string sorts first; case is ignored.
     */
    public class NewsInfoCompare implements Comparator<NewsInfo> {

        @Override
        public int compare(NewsInfo object1, NewsInfo object2) {
            return object2.mTime.compareToIgnoreCase(object1.mTime);
        }

    }

    private String mSearchKey;

    /**
     * With an empty key no parser is built, so only the secondary source supplies items.
     */
    public NewsToutiao(String key) {
        if (Utils.exist(key)) {
            // Removes the " 头条" suffix so the search uses the bare keyword.
            if (key.contains(" 头条")) {
                key = key.replace(" 头条", "");
            }
            mSearchKey = key;
            String urlindex = "http://toutiao.com/search_content/?offset=$page&format=json&keyword="
                    + key + "&autoload=true&count=20";

            // The default URL is passed to the configuration helper under "news_toutiao_url",
            // which may supply a different template.
            urlindex = UMengUtil.loadUmConfigure(
                    UMengSnsUtil.instance().getActivity(),
                    "news_toutiao_url", urlindex);

            mNewsParse = new NewsParser(urlindex, "data");
        }
    }

    @Override
    public Vector<NewsInfo> load(int page) {

        // The endpoint takes an item offset with 20 per request, so page 1 becomes offset 0 and
        // page 3 becomes offset 40.
        Vector<NewsInfo> result = super.load((page - 1) * 20);
        if (mNewsYiDianMgr == null) {
            mNewsYiDianMgr = new NewsYiDian(mSearchKey);
        }
        // Secondary results come after this page's sorted items and are not sorted with them.
        result.addAll(mNewsYiDianMgr.load(page));
        return result;
    }


    @Override
    public Vector<NewsInfoViewDetail> parse(JSONArray jarray, String type) {
        Vector<NewsInfoViewDetail> result = new Vector();
        if (jarray == null) {
            return result;
        }
        if (jarray.length() == 0) {
            return result;
        }

        for (int i = 0; i < jarray.length(); i++) {
            JSONObject item = jarray.optJSONObject(i);
            if (item == null) {
                continue;
            }

            boolean hasVideo = item.optBoolean("has_video");
            if (hasVideo) {
                // Video entries are skipped.
                continue;
            }

            String urls = "";
            int galleryCount = item.optInt("gallery_pic_count");
            if (galleryCount > 0) {
                JSONArray imageDetails = item.optJSONArray("image_detail");
                if (imageDetails != null && imageDetails.length() != 0) {
                    for (int j = 0; j < imageDetails.length(); j++) {
                        String url = imageDetails.optJSONObject(j).optString("url");
                        if (j == 0) {
                            urls = url;
                        } else {
                            // Joins image URLs with "@;@"; for three images this gives
                            // "u1@;@u2@;@u3".
                            urls += "@;@" + imageDetails.optJSONObject(j).optString("url");
                        }
                    }
                } else {
                    // A gallery with no image details is dropped entirely.
                    continue;
                }
            }


            // Prefers the display URL, falls back to the share URL, and skips the entry when
            // neither is on the site.
            String url = item.optString("display_url");
            if (!Utils.contain(url, "toutiao.com")) {
                url = item.optString("share_url");
                if (!Utils.contain(url, "toutiao.com")) {
                    continue;
                }
            }

            JSONObject fortmatedItem = new JSONObject();
            JsonUtils.replace(fortmatedItem, "name", item.optString("title"));
            JsonUtils.replace(fortmatedItem, "time", item.optString("datetime"));
            JsonUtils.replace(fortmatedItem, "url", url);

            // Falls back to the middle image when no image_url is given.
            String icon = item.optString("image_url");
            if (!Utils.exist(icon)) {
                JSONObject middleImage = item.optJSONObject("middle_image");
                if (middleImage != null) {
                    icon = middleImage.optString("url");
                }
            }
            if (Utils.exist(icon)) {
                JsonUtils.replace(fortmatedItem, "icon", icon);
            }

            NewsInfoViewDetail info = new NewsInfoViewDetail(fortmatedItem);
            // For galleries the detail URL becomes the joined list and the title gets a count
            // label, such as "图集(3) ".
            if (Utils.exist(urls)) {
                info.mHtmlDetailUrl = urls;
                info.mName = StyleUtil.cheng("图集(" + galleryCount + ") ") + info.mName;
            }


            info.setType(type);
            info.mNewsMgr = this;
            result.add(info);
        }
        Collections.sort(result, new NewsInfoCompare());
        return result;
    }

    public String getHtmlFormated(NewsInfo item) {
        String html = "";
        // A gallery's joined URL list is returned as is, without a download.
        if (Utils.exist(item.mHtmlDetailUrl) && item.mHtmlDetailUrl.contains("@;@")) {
            html = item.mHtmlDetailUrl;
        } else {
            String originHtml = NewsParser.httpGetHtml(item.mHtmlDetailUrl, null, "utf-8");
            // Each end marker is tried in turn, taking the text after "content: '" from the
            // escaped page; the first non-empty cut wins.
            String[] symbles = new String[]{
                    "'.replace"};

            for (String s : symbles) {
                html = JsonUtils.StringEscape(originHtml);
                html = getHtmlContent(html,
                        "content: '",
                        s, false);
                if (Utils.exist(html)) {
                    break;
                }
            }
            // When no cut succeeds, the raw page is returned.
            if (!Utils.exist(html)) {
                html = originHtml;
            }
        }
        return html;
    }


    @Override
    public void formatNewsInfo(NewsInfo info) {
        // Protocol-relative icons get an explicit http scheme.
        if (info.mIcon.startsWith("//")) {
            info.mIcon = "http:" + info.mIcon;
        }
    }
}
