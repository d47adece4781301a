/*
 * Chooses a list source from the key and renders articles from any of the sites it scrapes. A key
 * of the form "英雄;<name>" parses that hero's page on data.300hero.net. Keys containing "攻略" parse
 * tgbus guide lists. All other keys parse jumpw.com list pages. getHtmlFormated tries three known
 * content boundaries in turn and falls back to the whole page. handleUrl normalizes every detail
 * URL through formatNewsInfo.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.Utils;

import java.net.URLEncoder;

public class News300Mgr extends NewsMgr {

    public News300Mgr() {
    }

    public News300Mgr(String key) {
        // A null or empty key leaves the instance without a parser, the same as the no-argument
        // constructor.
        if (!Utils.exist(key))
            return;
        URLMAP.put("最新资讯", "http://300.jumpw.com/item/40_$page.html");
        URLMAP.put("最新公告", "http://300.jumpw.com/item/41_$page.html");
        URLMAP.put("最新活动", "http://300.jumpw.com/item/39_$page.html");
        URLMAP.put("最新攻略", "http://300.tgbus.com/zonghe/list_1592_$page.shtml");
        URLMAP.put("综合攻略", "http://300.tgbus.com/zonghe/list_1592_$page.shtml");
        URLMAP.put("新手攻略", "http://300.tgbus.com/xinshou/list_1591_$page.shtml");
        URLMAP.put("英雄攻略", "http://300.tgbus.com/hero/list_1593_$page.shtml");
        String urlIndex = URLMAP.get(key);
        // http://data.300hero.net/index.php?/web/heroes/阿珂
        if (key.contains("英雄;")) {
            initParse("<div class=\"title\"><a href=\"([^\"]+)\">([^<]+)<[^@]+@([^<]+)<",
                    "http://data.300hero.net/index.php?/web/heroes/" + key.replace("英雄;", ""),
                    new String[] { "url", "name", "time" });
            // The clock icon markup becomes "@", the field separator the regex skips to.
            // Root-relative attributes ="/ are rewritten to absolute data.300hero.net URLs.
            mNewsParse.setContentReplacement("<i class=\"fa fa-clock-o\"></i> ;=\"/",
                    "@;=\"http://data.300hero.net/");
        } else if (key.contains("攻略")) {
            initParse(
                    "href=\"([^\"]+)\" target=_blank title=\"([^\"]+)\"[^\"]+\"des\">([^<]+)<[^：]+：[^：]+：([^<]+)<",
                    urlIndex, new String[] { "url", "name", "des", "time" });
        } else {
            initParse("<a href=\"([^\"]+)\">([^<]+)</a></h1><h2>([^<]+)<",
                    urlIndex.replace("_$page", ""), urlIndex, new String[] { "url", "name", "time" });
            mNewsParse.setContentReplacement("=\"/", "=\"http://300.jumpw.com/");
        }
    }

    public String getHtmlFormated(NewsInfo item) {
        String originHtml = NewsParser.httpGetHtml(item.mHtmlDetailUrl, null, "utf-8");
        // Only this first boundary pair gets its "/upload" image paths made absolute on jumpw.com.
        // The later fallbacks return their content untouched.
        String html = Utils.replace(
                getHtmlContent(originHtml, "<div class=\"contentPage_bg\">",
                        "<div class=\"bottom\">", false), "src=\"/upload",
                "src=\"http://300.jumpw.com/upload");
        if (!Utils.exist(html))
            html = getHtmlContent(originHtml, "div class=\"arc-neir\">",
                    "<div class=\"fanye xyy0\" id=\"pager\">", false);
        if (!Utils.exist(html))
            html = getHtmlContent(originHtml, "<div class=\"page-box article\">",
                    "<div id=\"comment\">", false);
        // When no boundary pair matches, the raw fetched page is shown as a last resort.
        if (!Utils.exist(html))
            html = originHtml;
        return html;
    }

    @Override
    public void formatNewsInfo(NewsInfo info) {
        info.mHtmlDetailUrl = handleUrl(info.mHtmlDetailUrl);
    }

    public static String handleUrl(String inurl) {
        // A null or empty URL maps to a placeholder image. Otherwise "QQ图片" is URL-encoded with
        // the platform default charset, and then all blanks are removed.
        return (inurl == null || inurl.length() == 0) ? "http://data.300hero.net/images/skillimg/no.jpg"
                : RegexParser.removeAllBlank(
                        inurl.replace("QQ图片", URLEncoder.encode("QQ图片")));
    }
}
