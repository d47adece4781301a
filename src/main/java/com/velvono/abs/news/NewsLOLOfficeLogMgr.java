/*
 * Loads the official announcement list once into static vectors shared by every instance. Each
 * instance's load returns the vector matching the category name it was built with. Only page 1 has
 * entries. getHtmlFormated cuts the article from the title heading to the footer and rewrites
 * placeholder champion images.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public class NewsLOLOfficeLogMgr extends NewsMgr {

    /**
     * These vectors are static, so they are shared and filled once per process by
     * loadVersionChangeNews. load returns the vectors themselves, not copies.
     */
    public static Vector<NewsInfo> mNews = new Vector<NewsInfo>();
    public static Vector<NewsInfo> mFree = new Vector<NewsInfo>();
    public static Vector<NewsInfo> mChange = new Vector<NewsInfo>();
    public static Vector<NewsInfo> mNewChampions = new Vector<NewsInfo>();
    String mName = "";

    public NewsLOLOfficeLogMgr() {
        mEncoding = "gbk";
    }

    public NewsLOLOfficeLogMgr(String name) {
        mEncoding = "gbk";
        mName = name;
        String url = "http://lol.qq.com/webplat/info/news_version3/152/7964/7965/7968/m6715/list_$page.shtml";
        String regex = "<a href=\"([^\"]+)\"[^=]+=[^=]+=\"([^\"]+)\"[^@]+@([^<]+)<[^@]+@([^<]+)<";
        String[] keys = new String[] { "url", "icon", "name", "time" };
        initParse(regex, url, keys);
        mNewsParse
                .setContentReplacement(
                        "<h2 class=\"newslist-title\">;<div class=\"newslist-other\">;../",
                        "@;@;http://lol.qq.com/weixin/");
        // List pages are decoded as UTF-8, while detail pages use mEncoding, which is gbk.
        mNewsParse.setCharSet("utf-8");
        mUrlValid = "webplat/info";
    }

    @Override
    public Vector<NewsInfo> load(int page) {
        loadVersionChangeNews(4);
        // "版本", "公告", "新英雄" and "周免" each select a shared vector. Any other name, or any page
        // above 1, gets a new empty vector.
        return page > 1 ? new Vector<NewsInfo>()
                : mName.equals("版本") ? mChange : mName.equals("公告") ? mNews
                        : mName.equals("新英雄") ? mNewChampions : mName.equals("周免") ? mFree
                                : new Vector<NewsInfo>();
    }

    public void loadVersionChangeNews(int count) {
        // The fetch runs only while mNews is empty, so later calls reuse what was collected.
        if (mNews.size() == 0) {
            int index = 1;
            // Pages 1, 2, ... are fetched until at least count "停机更新" entries are collected or a
            // page comes back empty. With count 4, two hits on page 1 and three on page 2 stop the
            // loop after page 2. mChange then holds 5 entries and mNews holds every entry from
            // both pages.
            do {
                Vector<NewsInfo> newsinfo = super.load(index++);
                if (newsinfo.size() == 0)
                    return;
                for (NewsInfo info : newsinfo) {
                    if (info.mName.contains("停机更新"))
                        mChange.add(info);
                    mNews.add(info);
                }
            } while (mChange.size() < count);
        }
    }

    public String getHtmlFormated(NewsInfo item) {
        String html = NewsParser.httpGetHtml(item.mHtmlDetailUrl, null, mEncoding);
        // Including the markers keeps the title heading in the cut.
        String htmlFormated = getHtmlContent(html, "<h2 class=\"newstitle\"",
                "<div id=\"footer\" class=\"footer\">", true);
        if (Utils.exist(htmlFormated)) {
            // A placeholder such as .../default_img.jpg" alt="X" width="64" height="64" /> becomes
            // .../img/champion/X.png" width="64" height="64" />, with the alt text reused as the
            // file name.
            html = htmlFormated
                    .replace("http://ossweb-img.qq.com/images/lol/web201310/gonggao/default_img.jpg\" alt=\"",
                            "http://ossweb-img.qq.com/images/lol/img/champion/")
                    .replace("\" width=\"64\" height=\"64\" />", ".png\" width=\"64\" height=\"64\" />");
        }
        // When the cut fails, the whole fetched page is returned.
        return html;
    }

    @Override
    public void formatNewsInfo(NewsInfo info) {
        if (!info.mHtmlDetailUrl.contains("http")) {
            info.mHtmlDetailUrl = "http://lol.qq.com/" + info.mHtmlDetailUrl;
        }
    }
}
