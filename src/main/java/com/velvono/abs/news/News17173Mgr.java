/*
 * Scrapes a paged news list and renders its articles through the NewsMgr base class. A constructor
 * registers list URLs whose "$page" placeholder marks the page number, then hands initParse a
 * regex whose groups map in order onto the key names. getHtmlFormated cuts each article between
 * the content-wrap div and the shareFoot div, decoded as GBK. formatNewsInfo turns relative detail
 * links into absolute ones before they are fetched.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.Utils;

public class News17173Mgr extends NewsMgr {

    public News17173Mgr() {
        URLMAP.put("英雄攻略", "http://lol.17173.com/list/edu/index_1.shtml");
        URLMAP.put("图文娱乐", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15642/m13450/list_$page.shtml");
        URLMAP.put("英雄攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15643/m13450/list_$page.shtml");
        mEncoding = "GBK";
    }

    public News17173Mgr(String type, String herokey) {
        URLMAP.put("英雄攻略", "http://lol.17173.com/list/edu/index_1.shtml");
        URLMAP.put("图文娱乐", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15642/m13450/list_$page.shtml");
        URLMAP.put("英雄攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15643/m13450/list_$page.shtml");
        mEncoding = "GBK";
        String url = URLMAP.get(type);
        if (Utils.exist(herokey)) {
            url = url.replace("$key", herokey);
        }
        // Each "[^@]+@" gap skips to the next field. The three markers passed to
        // setContentReplacement below are each paired with "@", which is what these gaps stop on.
        String regex = "href=\"(/webplat[^\"]+)\"[^@]+@([^\"]+)\"[^@]+@([^<]+)<[^@]+@([^<]+)</span>";
        String[] keys = new String[]{"url", "icon", "name", "time"};
        // Entries of this type carry no icon, so both the regex and the key list drop the icon
        // group and keep url, name and time in that order.
        if (type.equals("官方公告")) {
            keys = new String[]{"url", "name", "time"};
            regex = "href=\"(/webplat[^\"]+)\"[^@]+@([^<]+)<[^@]+@([^<]+)</span>";
        }
        initParse(regex, url, keys);
        // The split on "@" yields three search markers, and the split on ";" yields three "@"
        // replacements, so the two arrays pair up one to one.
        mNewsParse.setContentReplacement("<img src=\"@word-wrap title-text-color\">@;<span>".split("@"),
                "@;@;@".split(";"));
        mNewsParse.setCharSet(mEncoding);
        mUrlValid = "webplat/info";
    }

    public String getHtmlFormated(NewsInfo item) {
        return getHtml(item, mEncoding, "<div class=\"content-wrap\" >",
                "<div class=\"shareFoot\">", false);
    }

    public void formatNewsInfo(NewsInfo info) {
        if (!info.mHtmlDetailUrl.contains("http")) {
            info.mHtmlDetailUrl = "http://pvp.qq.com" + info.mHtmlDetailUrl;
        }
    }

}
