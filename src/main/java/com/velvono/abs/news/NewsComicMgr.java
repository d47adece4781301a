/*
 * Scrapes image-series listings from category pages in gb2312. Each entry yields url, name and
 * icon. getHtmlFormated returns image addresses joined by "@;@", collecting the first image from
 * the article page and from each linked follow-up page. formatNewsInfo derives a date-like time
 * string from the icon's path.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.Utils;

import org.json.JSONArray;

public class NewsComicMgr extends NewsMgr {

    public NewsComicMgr() {
    }

    public NewsComicMgr(String key) {
        // A null or empty key returns before any parser is set up.
        if (!Utils.exist(key))
            return;
        mEncoding = "gb2312";
        URLMAP.put("邪恶漫画", "http://www.xieeren.com/ribenxieemanhuadaquan/");
        URLMAP.put("少女漫画", "http://www.xieeren.com/seliemanhua/");
        URLMAP.put("大喝将军", "http://www.xieeren.com/dahejiangjun/");
        URLMAP.put("SE小组", "http://www.xieeren.com/sexiaozu/");
        URLMAP.put("蚂蚁蜜蜂", "http://www.xieeren.com/mayiyufengmi/");
        URLMAP.put("高跟鞋", "http://www.xieeren.com/gaogenxie/");
        String urlIndex = URLMAP.get(key);
        // Page 1 is the bare category URL, and later pages append "index_$page.html" to it.
        initParse(
                "<a href=\"([^\"]+)\" class=\"pic show\" title=\"([^\"]+)\" [^@]+@([^\"]+)\"",
                urlIndex,
                urlIndex + "index_$page.html", new String[] { "url", "name", "icon" });
        // Root-relative links are made absolute. The lazy-load attribute xSrc=" becomes "@", so
        // the regex's "[^@]+@" gap lands on the image path captured as icon.
        mNewsParse.setContentReplacement("=\"/;xSrc=\"", "=\"http://www.xieeren.com/;@");
        mNewsParse.setCharSet("gb2312");
    }

    public String getHtmlFormated(NewsInfo item) {
        String originHtml = NewsParser.httpGetHtml(item.mHtmlDetailUrl, null, "gb2312", false);
        String img = "";
        if (Utils.exist(originHtml)) {
            // Links are made absolute before extraction, so both the image src and the pagination
            // links can be fetched directly.
            originHtml = originHtml.replace("=\"/", "=\"http://www.xieeren.com/");
            img = formatHtmlToShow(originHtml);
            String morePage = Utils.getSubString(originHtml, "<ul class=\"pagelist\">", "</ul>",
                    false);
            RegexParser regexParser = new RegexParser();
            try {
                JSONArray array = regexParser.decodeData("<a href=\"([^\"]+)\"", morePage,
                        new String[] { "url" });
                // Follow-up pages are fetched only when the pagination holds more than three
                // links, and the last two links are skipped. With 6 links, indices 0 to 3 are
                // fetched, which adds four "@;@" segments.
                if (array != null && array.length() > 3) {
                    for (int i = 0; i < array.length() - 2; i++) {
                        String url = array.optJSONObject(i).optString("url");
                        img += "@;@" + getHtmlToShow(url);
                    }
                }
            } catch (Exception e) {
            }
            // A result holding a single image still gets a trailing "@;@", so it always contains
            // the separator. For example, "a.jpg" becomes "a.jpg@;@".
            if (Utils.exist(img) && img.contains("@;@") == false) {
                img += "@;@";
            }
        }
        return img;
    }

    private String getHtmlToShow(String url) {
        String originHtml = NewsParser.httpGetHtml(url, null, "gb2312", false).replace("=\"/",
                "=\"http://www.xieeren.com/");
        return formatHtmlToShow(originHtml);
    }

    /**
     * First cuts the block from id="imgshow" to the next "</li>", then returns the first src="..."
     * value inside it, without the quotes.
     */
    private String formatHtmlToShow(String originHtml) {
        return Utils.getSubString(
                Utils.getSubString(originHtml, "id=\"imgshow\"", "</li>", false), "src=\"", "\"",
                false);
    }

    public void formatNewsInfo(NewsInfo info) {
        // The text between "/2" and the following "/" is taken, and the lost leading "2" is
        // restored. An icon path containing "/20160301/" yields "0160301", which becomes the time
        // "20160301".
        String time = Utils.getSubString(info.mIcon, "/2", "/", false);
        if (Utils.exist(time)) {
            info.mTime = "2".concat(time.replace("/", ""));
        }
    }
}
