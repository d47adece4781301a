/*
 * Keeps a search key as the name of a parser built on an empty URL, returns null for article
 * markup, and leaves items unchanged.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;

public class NewsVideoMgr extends NewsMgr {

    public NewsVideoMgr() {

    }

    public NewsVideoMgr(String searchKey) {
        mNewsParse = new NewsParser("");
        mNewsParse.mName = searchKey;
    }


    @Override
    public String getHtmlFormated(NewsInfo item) {
        return null;
    }

    @Override
    public void formatNewsInfo(NewsInfo info) {
    }
}
