/*
 * Scrapes paged guide lists into news items from GBK text. The instance block fills URLMAP before
 * the constructor looks up the type and builds the parser, and formatNewsInfo turns the relative
 * /webplat links that the regex captures into absolute ones.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.Utils;

public class NewsUUU9Mgr extends NewsMgr {

    {
        URLMAP.put("最新攻略", "http://lol.uuu9.com/List_5152.shtml");
        URLMAP.put("综合攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15642/m13450/list_$page.shtml");
        URLMAP.put("英雄攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15643/m13450/list_$page.shtml");
        mEncoding = "GBK";
    }

    public NewsUUU9Mgr(){
    }

    public NewsUUU9Mgr(String type, String herokey) {
        String url = URLMAP.get(type);
        if (Utils.exist(herokey)) {
            url = url.replace("$key", herokey);
        }
        String regex = "href=\"(/webplat[^\"]+)\"[^@]+@([^\"]+)\"[^@]+@([^<]+)<[^@]+@([^<]+)</span>";
        String[] keys = {"url", "icon", "name", "time"};
        // For this type the icon group is dropped, which leaves three groups matched to url, name
        // and time.
        if (type.equals("官方公告")) {
            keys = new String[]{"url", "name", "time"};
            regex = "href=\"(/webplat[^\"]+)\"[^@]+@([^<]+)<[^@]+@([^<]+)</span>";
        }
        initParse(regex, url, keys);
        // The first split gives three pieces, <img src=\", word-wrap title-text-color\"> and
        // ;<span>, and the second split gives three @ marks, one per piece.
        mNewsParse.setContentReplacement("<img src=\"@word-wrap title-text-color\">@;<span>".split("@")
                , "@;@;@".split(";"));
        mNewsParse.setCharSet(mEncoding);
        mUrlValid = "webplat/info";
    }

    @Override
    public String getHtmlFormated(NewsInfo item) {
        return getHtml(item, mEncoding, "<div class=\"content-wrap\" >", "<div class=\"shareFoot\">", false);
    }

    @Override
    public void formatNewsInfo(NewsInfo info) {
        if (!info.mHtmlDetailUrl.contains("http")) {
            info.mHtmlDetailUrl = "http://pvp.qq.com" + info.mHtmlDetailUrl;
        }
    }
}
