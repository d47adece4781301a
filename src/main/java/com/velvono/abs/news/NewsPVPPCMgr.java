/*
 * Reads test-server game news from one HTML list page by regex and prefixes each title with a bold
 * test-server tag.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.StyleUtil;

public class NewsPVPPCMgr extends NewsMgr {

    public NewsPVPPCMgr() {
        mEncoding = "GBK";
    }

    public NewsPVPPCMgr(String type, String herokey) {
        mEncoding = "GBK";

        // Captures url, lazy-load image, alt text as name, and the time that follows an @.
        String regex = "<a class=\"img\" href=\"([^\"]+)\"><img  lz_src=\"([^\"]+)\" alt=\"([^\"]+)\"[^@]+@([^<]+)<";
        initParse(regex, "http://news.4399.com/wzlm/zixun/tyf/", new String[]{"url", "icon", "name", "time"});
        // Rewrites the lazy image tag to the double-space form the regex expects and turns the
        // closing link plus span into the @ before the time.
        mNewsParse.setContentReplacement(new String[]{"<img lzimg=\"1\" lz_src=\"","</a><span>"},
                new String[]{"<img  lz_src=\"","@"});
        mNewsParse.setCharSet(mEncoding);
        mUrlValid = "http://news.4399.com/zixun/tyf/m";
    }

    public String getHtmlFormated(NewsInfo item) {

        return getHtml(item, mEncoding,
                "<div class=\"page-wrap cf\">",
                "<p align=\"center\"><a target=\"", false);
    }


    @Override
    public void formatNewsInfo(NewsInfo info) {
        info.mName = StyleUtil.small(StyleUtil.bold("[体验服]")) + info.mName;
    }
}
