package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.Utils;

import java.net.URLEncoder;

public class News18183Mgr extends NewsMgr {

    public News18183Mgr() {
    }

    public News18183Mgr(String type, String searchkey) {
        // getHtmlFormated passes "utf-8" directly rather than this field.
        mEncoding = "utf-8";
        URLMAP.put("体验资讯", "http://www.18183.com/yxzjol/csf/list_14561_$page.html");
        // A search parses the search page; any other type parses its list page from URLMAP.
        if (type.equals(TYPE_SEARH)) {
            String url = "http://www.18183.com/plus/search.php?q="
                    + URLEncoder.encode(searchkey) + "&PageNo=$page";
            initParse("<h3><a href=\"([^\"]+)\" target=\"_blank\">([^@]+)@[^@]+@([^<]+)<", url,
                    new String[] { "url", "name", "time" });
            mNewsParse.setContentReplacement("</h3>;<small>日期：</small>", "@;@");
        } else {
            String url = URLMAP.get(type);
            initParse(
                    "<dt>[^<]+<a href=\"(http://www.18183.com/yxzjol/[^\"]+)\" target=\"_blank\" title=\"([^\"]+)\"[^=]+=[^=]+=\"([^\"]+)\"[^@]+@([^<]+)<",
                    url, new String[] { "url", "name", "icon", "des" });
            mNewsParse.setContentReplacement("<p class=\"remark\">", "@");
        }
        mUrlValid = "http://www.18183.com";
        mNewsParse.useHTTP = true;
    }

    public String getHtmlFormated(NewsInfo item) {
        return formatDisplayText(getHtml(item, "utf-8", "<section class=\"article\">",
                "</section>", false));
    }

    @Override
    public void formatNewsInfo(NewsInfo info) {
        info.mHtmlDetailUrl = info.mHtmlDetailUrl.replace("www.18183.com", "m.18183.com");
    }

    protected String formatDisplayText(String in) {
        // Every "&gt;&gt;&gt;" run up to its "</p>" is removed first, then the "以上" tail paragraph
        // and the site name are removed from what is left.
        String[] arrowLines = RegexParser.subString(in, "&gt;&gt;&gt;", "</p>", true);
        String s = formatDisplayText(in, arrowLines);
        String yishang = Utils.getSubString(s, "以上", "</p>", true);
        String[] keys = new String[] { yishang, "18183王者荣耀" };
        s = formatDisplayText(s, keys);
        return s;
    }
}
