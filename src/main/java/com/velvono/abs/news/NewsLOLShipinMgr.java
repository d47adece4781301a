/*
 * Renders an article decoded as gb2312, from "<title>" up to the share-button box. The url
 * constructor argument is only stored in mUrl.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;

public class NewsLOLShipinMgr extends NewsMgr {
    private String mUrl;

    public NewsLOLShipinMgr() {
        mEncoding = "gb2312";
    }

    public NewsLOLShipinMgr(String url) {
        mUrl = url;
        mEncoding = "gb2312";
    }

    public String getHtmlFormated(NewsInfo item) {
        return getHtml(item, mEncoding, "<title>",
                "<div class=\"bdsharebuttonbox\" ", false);
    }

    public void formatNewsInfo(NewsInfo info) {
    }
}
