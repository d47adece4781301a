/*
 * Scrapes one site's paged guide list into news items. The instance block fills URLMAP and the
 * UTF-8 charset before the constructor body runs, so the lookup by type finds its URL. The regex's
 * five groups then map in order to the keys url, icon, name, time and des.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.Utils;

public class NewsTuwan extends NewsMgr {
    {
        URLMAP.put("综合攻略", "http://lol.tuwan.com/guide_$page/");
        mEncoding = "utf-8";
    }

    public NewsTuwan() {
    }

    public NewsTuwan(String type, String herokey) {
        String url = URLMAP.get(type);
        if (Utils.exist(herokey)) {
            // The one URL put above has no $key token, so for it this replace changes nothing.
            url = url.replace("$key", herokey);
        }
        String regex = "<a href=\"([^\"]+)\" target=\"_blank\"><img width=\"208\" height=\"117\" src=\"([^\"]+)\" alt=\"([^\"]+)\"[^@]+@([^<]+)<[^@]+@([^<]+)<";
        String[] keys = {"url", "icon", "name", "time", "des"};
        initParse(regex, url, keys);
        mNewsParse.setContentReplacement("<div class=\"title\"><span>;<div class=\"info\">", "@;@");
        mNewsParse.setCharSet(mEncoding);
        mUrlValid = "lol.tuwan";
    }

    @Override
    public String getHtmlFormated(NewsInfo item) {
        return getHtml(item, mEncoding, " <div class=\"Content-info-box\">", "<!-- End of Text-content -->", false);
    }

    @Override
    public void formatNewsInfo(NewsInfo info) {

    }
}
