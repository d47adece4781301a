/*
 * Reads game guide and notice lists from HTML list pages by regex, choosing the list URL by
 * channel name and tagging each title as official-server news. URLMAP maps channel names to URL
 * templates with a $page or $key placeholder. Only the two-argument constructor builds a parser.
 * When a page yields nothing, load can fall back to a second manager set by the caller.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public class NewsPVPMgr extends NewsMgr {


    /**
     * Channel name used as the URLMAP key.
     */
    private String mType;

    /**
     * Fallback source, used only when it is set by the caller and this source's page is empty.
     */
    public NewsToutiao mBackMgr;

    /**
     * No parser is built here, so load on this instance ends in the caught exception and returns
     * an empty list unless mBackMgr supplies items.
     */
    public NewsPVPMgr() {
        URLMAP.put("热门攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/m13450/list_$page.shtml");
        URLMAP.put("英雄攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15641/m13455/list_$page.shtml");
        URLMAP.put("冒险攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15642/m13450/list_$page.shtml");
        URLMAP.put("新手攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15643/m13450/list_$page.shtml");
        URLMAP.put("正服公告", "http://pvp.qq.com/ingame/all/notice.shtml");
        URLMAP.put("英雄","http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15641/$key/m13273/list_1.shtml");
        // List and detail pages are read as GBK.
        mEncoding = "GBK";
    }

    public NewsPVPMgr( String type , String heroChannelID) {
        URLMAP.put("热门攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/m13450/list_$page.shtml");
        URLMAP.put("英雄攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15641/m13455/list_$page.shtml");
        URLMAP.put("冒险攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15642/m13450/list_$page.shtml");
        URLMAP.put("新手攻略", "http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15643/m13450/list_$page.shtml");
        URLMAP.put("正服公告", "http://pvp.qq.com/ingame/all/notice.shtml");
        URLMAP.put("英雄","http://pvp.qq.com/webplat/info/news_version3/15592/15623/15638/15640/15641/$key/m13273/list_1.shtml");

        mEncoding = "GBK";
        mType = type;

        String url = URLMAP.get(mType);
        // Only the "英雄" template has a $key placeholder; other URLs are unaffected.
        if(Utils.exist(heroChannelID)){
            url = url.replace("$key",heroChannelID);
        }
        // Captures url, icon, name and time; each [^@]+@ step jumps to the next @ that the content
        // replacement inserts.
        String regex = "href=\"(/webplat[^\"]+)\"[^@]+@([^\"]+)\"[^@]+@([^<]+)<[^@]+@([^<]+)</span>";
        String[] keys = new String[]{"url", "icon", "name","time"};
        // The notice channel has no icon, so it uses three groups and three keys.
        if(mType.equals("正服公告")){
            keys = new String[]{"url", "name","time"};
            regex = "href=\"(/webplat[^\"]+)\"[^@]+@([^<]+)<[^@]+@([^<]+)</span>";
        }
        initParse(regex,url,keys);
        // The two split calls yield three markup fragments and three "@" strings, giving the regex
        // its @ anchors.
        mNewsParse.setContentReplacement("<img src=\"@word-wrap title-text-color\">@;<span>".split("@"),
                "@;@;@".split(";"));
        mNewsParse.setCharSet(mEncoding);
        // Drops entries whose detail URL lacks this path.
        mUrlValid = "webplat/info";
    }


    @Override
    public Vector<NewsInfo> load(int page) {
        Vector<NewsInfo> result = super.load(page);
        if(mBackMgr!=null){
            if(result.size()==0){
                result = mBackMgr.load(page);
            }
        }
        return result;
    }

    public String getHtmlFormated(NewsInfo item) {
        // Keeps the text between the article wrapper and the share footer, markers excluded.
        String html = getHtml(item, mEncoding,
                "<div class=\"news-detail-wrap content-wrap\">",
                "<div class=\"shareFoot\">", false);
        if (Utils.exist(html)) {
            // Protocol-relative image sources become absolute http URLs.
            html = html.replace("src=\"//", "src=\"http://");
        }
        return html;
    }

    @Override
    public void formatNewsInfo(NewsInfo info) {
        info.mName = StyleUtil.small(StyleUtil.bold("[正式服]")) + info.mName;
        // Relative detail links get the site host prepended.
        if (!info.mHtmlDetailUrl.contains("http")) {
            info.mHtmlDetailUrl = "http://pvp.qq.com" + info.mHtmlDetailUrl;
        }
    }
}
