/*
 * Scrapes one paged guide list in UTF-8, capturing icon, url, name, time and description.
 * getHtmlFormated fetches the article, deletes a video embed, an ad block, every anchor element
 * and every "<br/>". It then cuts the result from the detail title to the page tools block.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.Utils;

public class NewsDKMgr extends NewsMgr {

    public NewsDKMgr() {
        URLMAP.put("精品攻略", "http://www.loldk.com/fm/f/a/adetail-2-$page.html");
    }

    public NewsDKMgr(String type, String herokey) {
        URLMAP.put("精品攻略", "http://www.loldk.com/fm/f/a/adetail-2-$page.html");
        String url = URLMAP.get(type);
        mEncoding = "UTF-8";
        String regex = "<img src=\"([^\"]+)\" width=\"115\"[^@]+@<a href=\"([^\"]+)\" target=\"_blank\">([^<]+)</a><span class=\"time fr\">([^<]+)</span></h3>[^>]+>([^<]+)";
        String[] keys = new String[] { "icon", "url", "name", "time", "des" };
        initParse(regex, url, keys);
        // "<h3>" becomes "@", so the regex's "[^@]+@" gap can jump from the thumbnail to the title
        // link.
        mNewsParse.setContentReplacement("<h3>", "@");
        mNewsParse.setCharSet(mEncoding);
        mUrlValid = "fm";
    }

    /**
     * Delegates unchanged to the base implementation.
     */
    protected String getHtml(NewsInfo item, String charset, String contentStart, String contentEnd,
            boolean include) {
        return super.getHtml(item, charset, contentStart, contentEnd, include);
    }

    public String getHtmlFormated(NewsInfo item) {
        String html = NewsParser.httpGetHtml(item.mHtmlDetailUrl, null, mEncoding);
        // A failed or empty fetch yields "" instead of running the cleanup on nothing.
        if (!Utils.exist(html))
            return "";
        // delete video
        String video = Utils.getSubString(html, "<div class=\"embbed-video-wrapper\"", "</div>",
                true);
        // The span runs from the wrapper's opening tag to the first "</div>" after it, markers
        // included, and is replaced with nothing.
        html = Utils.replace(html, video, "");
        String ad = Utils.getSubString(html, "新功能推荐", "(转载请注明出处)", true);
        html = Utils.replace(html, ad, "");
        // Whole anchor elements, link text included, are collected and then stripped by
        // formatDisplayText, so the article keeps no links.
        String[] deletes = RegexParser.subString(html, "<a href=\"", "</a>", true);
        html = formatDisplayText(html, deletes);
        if (Utils.exist(html))
            html = html.replace("<br/>", "");
        return getHtmlContent(html, "<h2 class=\"detail-title\">", "<div class=\"page-tools\">",
                false);
    }

    public void formatNewsInfo(NewsInfo info) {
        if (!info.mHtmlDetailUrl.contains("http")) {
            info.mHtmlDetailUrl = "http://www.loldk.com/" + info.mHtmlDetailUrl;
        }
    }

}
