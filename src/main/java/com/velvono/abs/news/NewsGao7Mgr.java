/*
 * Pages through the ajax article list for a given game and type. Detail HTML is cut from the
 * article element up to a fixed trailing link, decoded as UTF-8.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;

import java.util.Vector;

public class NewsGao7Mgr extends NewsMgr {

    public NewsGao7Mgr() {
    }

    public NewsGao7Mgr(String game, String type) {
        mEncoding = "utf-8";
        // For game "x" and type "2", the template becomes
        // ".../zq/x/Zone/ajax/ArticleListPage?page=$page&type=2".
        String url = "http://m.gao7.com/zq/[game]/Zone/ajax/ArticleListPage?page=$page&type=[type]"
                .replace("[game]", game)
                .replace("[type]", type);
        initParse(
                "<a href=\"([^\"]+)\"[^=]+=[^=]+=\"([^\"]+)\" alt=\"([^\"]+)\"[^=]+=[^=]+=[^=]+=[^=]+=\"meta-time\">([^<]+)<",
                url, new String[] { "url", "icon", "name", "time" });
        mUrlValid = "http://m.gao7.com";
    }

    /**
     * Callers count pages from 1, so page 1 requests server page 0.
     */
    public Vector<NewsInfo> load(int page) {
        // The url start with 0
        return super.load(page - 1);
    }

    public String getHtmlFormated(NewsInfo item) {
        return getHtml(item, "utf-8",
                "<article class=\"gao7-article\" id=\"j_article\" spm-data=\"211\">",
                "<a href=\"http://www.gao7.com/wzlm\" target=\"_blank\" title=\"\" style=\"text-indent: 2em;\">",
                false);
    }

    public void formatNewsInfo(NewsInfo info) {
    }

}
