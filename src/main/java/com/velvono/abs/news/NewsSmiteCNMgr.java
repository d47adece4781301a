/*
 * Reads news, strategy or search results from one site's HTML pages by regex, with the name passed
 * to the constructor choosing which list. Detail pages are cut between a breadcrumb link and the
 * login block, and root-relative links become absolute.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.Utils;

import java.net.URLEncoder;

public class NewsSmiteCNMgr extends NewsMgr {

    public NewsSmiteCNMgr() {

    }

    public NewsSmiteCNMgr(String name) {
        // With no name, no parser is built and load returns an empty list.
        if (!Utils.exist(name)) return;
        mEncoding = "utf-8";
        if(name.equals("新闻")){
            String url = "http://www.smite.cn/news/p$page.html";
            initParse("href=\"([^\"]+)\"><h3 id=\"this_news_list\">([^<]+)<[^@]+@([^<]+)<[^@]+@([^\"]+)\"",
                    url,new String[]{"url", "name", "time","icon"});
            mNewsParse.setContentReplacement("<span>;src=\"", "@;@");
        }else{
            String url = "";
            if (name.equals("攻略")) {
                url = "http://www.smite.cn/strategy/p$page.html";
            } else {
                // Any other name is URL-encoded into a site search query; search results use the
                // same regex as the strategy list.
                url = "http://www.smite.cn/search-index.html?q=" + URLEncoder.encode(name) + "&m=search&a=index&t=home";
            }
            initParse("<a href=\"([^\"]+)\"[^t]+title=\"([^\"]+)\"[^@]+@([^<]+)<",
                    url,new String[]{"url", "name", "time"});
            mNewsParse.setContentReplacement("date\">", "@");
        }

    }


    public String getHtmlFormated(NewsInfo item) {
        String html = getHtml(item, mEncoding,
                "</a>>><a href=\"",
                "<div class=\"no_login\">", false);
        // Every quote followed by "/" gets the site host, turning root-relative attributes into
        // absolute URLs.
        html = html.replace("\"/","\"http://www.smite.cn/");
        return html;
    }


    @Override
    public void formatNewsInfo(NewsInfo info) {
        // Empty icons stay empty; only non-empty relative ones get the host.
        if (!info.mIcon.contains("http") && Utils.exist(info.mIcon)) {
            info.mIcon = "http://www.smite.cn" + info.mIcon;
        }
        if (!info.mHtmlDetailUrl.contains("http")) {
            info.mHtmlDetailUrl = "http://www.smite.cn" + info.mHtmlDetailUrl;
        }
    }

    public static String handleUrl(String inurl) {
        if (inurl == null || inurl.length() == 0) {
            return "http://data.300hero.net/images/skillimg/no.jpg";
        }
        return RegexParser.removeAllBlank(inurl.replace("QQ图片",
                URLEncoder.encode("QQ图片")));
    }
}
