/*
 * Base for news sources that fetch a paged list, turn each JSON entry into a NewsInfo, filter and
 * reformat it, and later build displayable HTML from an item's detail page. A subclass must set
 * mNewsParse in its constructor through initParse or initJsonParse before load is called. load
 * asks the parser for page mPageOffset + page, hands the array to parse, drops entries that ignore
 * rejects and runs the subclass's formatNewsInfo on the rest. For detail pages, subclasses
 * implement getHtmlFormated, usually through getHtml, which downloads the page, cuts it between
 * two markers and styles the result with formatHtml. Parsed items keep a reference back to their
 * manager in mNewsMgr.
 */
package com.velvono.abs.news;

import android.content.Context;

import com.velvono.base.activity.NewsWebViewActivity;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.PictureFragmentActivity;
import com.velvono.common.wallpapers.WebViewActivity;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NewsMgr {

    /**
     * Item whose detail opens in the in-app news web view, after an analytics event tagged with
     * the item's type is logged.
     */
    public class NewsInfoViewDetail extends NewsInfo {


        public NewsInfoViewDetail(JSONObject jobj, boolean isFavour) {
            super(jobj);
        }
        /**
         * Keys the item by the MD5 of its detail URL; the two-argument constructor above leaves
         * mKey as the superclass set it.
         */
        public NewsInfoViewDetail(JSONObject jobj) {
            super(jobj);
            mKey = BitmapToolkit.calculateMd5(mHtmlDetailUrl);
        }

        @Override
        public void viewDetail(Context act) {
            UMengUtil.onEvent(act,
                    "view_news", getType());
            NewsWebViewActivity.view(act, this);
        }
    }

    /**
     * Item that opens in the picture viewer as a one-element list instead of the news web view.
     */
    public class NewsInfoViewWallPaper extends NewsInfoViewDetail {

        public NewsInfoViewWallPaper(JSONObject jobj) {
            super(jobj);
            mKey = BitmapToolkit.calculateMd5(mHtmlDetailUrl);
        }

        public NewsInfoViewWallPaper(JSONObject jobj, boolean isFavour) {
            super(jobj);
        }

        @Override
        public void viewDetail(Context act) {
            UMengUtil.onEvent(act,
                    "view_news", getType());

            Vector<NewsInfo> newsInfos = new Vector();
            // Overwrites the item's own icon with the large image, so the change outlasts this
            // call.
            mIcon = getLargeImg();
            newsInfos.add(this);
            PictureFragmentActivity.viewActivity(act, newsInfos);
        }
    }

    public static final int TYPE_DOC = 0;
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    public static String TYPE_SEARH = "search";
    /**
     * Stays -1 unless a subclass assigns a type.
     */
    public int mNewsType = -1;
    protected String mEncoding = "utf-8";
    /**
     * Optional whitelist: when set, a name must contain at least one non-empty entry or the item
     * is dropped.
     */
    protected String[] mNameValids;
    /**
     * Added to the page number in load; for example an offset of -1 turns page 1 into parser page
     * 0.
     */
    protected int mPageOffset = 0;
    public String mTitle;
    protected HashMap<String, String> URLMAP = new HashMap();
    /**
     * Semicolon-separated fragments; any item whose name contains one is dropped.
     */
    protected String mIgnoreList = "视频;解说";
    /**
     * When non-empty, items whose detail URL lacks this text are dropped.
     */
    protected String mUrlValid = "";

    protected void setPageOffset(int offset) {
        mPageOffset = offset;
    }


    protected void initParse(String regex, String url, String urlindex, String[] keys) {
        mNewsParse = new NewsParser("", regex, keys, url, urlindex);
    }

    protected void initParse(String regex, String urlindex, String[] keys) {
        initParse(regex, null, urlindex, keys);
    }

    protected void initJsonParse(String url, String jsonarryKey) {
        mNewsParse = new NewsParser(url, jsonarryKey);
    }

    public NewsParser mNewsParse;

    /**
     * Checks in order: blacklisted name fragment, required URL text, then the name whitelist.
     * Every check is skipped when mIgnoreList is empty. Example: with mNameValids {"A","B"}, the
     * name "xAy" is kept and "xy" is dropped.
     */
    public boolean ignore(NewsInfo info) {
        boolean result = false;
        if (mIgnoreList.length() != 0) {
            String[] names = mIgnoreList.split(";");
            for (String name : names) {
                if (info.mName.contains(name)) {
                    return true;
                }
            }
            if (Utils.exist(mUrlValid) && !info.mHtmlDetailUrl.contains(mUrlValid)) {
                return true;
            }
            if (mNameValids != null) {
                result = true;
                for (String v : mNameValids) {
                    if (Utils.exist(v) && info.mName.contains(v)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Hook that returns nothing by default; no caller is shown.
     */
    protected String getScripts(String html) {
        return "";
    }

    /**
     * Hook whose result getHtml puts before the content; empty by default.
     */
    protected String getHtmlHead(String html) {
        return "";
    }

    /**
     * The template holds "in" only once, so exactly the placeholder is replaced; getHtml uses this
     * to show the whole page when its markers are missing.
     */
    protected String bodyWrap(String in) {
        return "<htm><body>in</body></html>"
                .replace("in", in);
    }

    /**
     * Returns a fixed failure message when the download is empty; otherwise the head hook's output
     * followed by either the trimmed content or the whole page wrapped by bodyWrap.
     */
    protected String getHtml(NewsInfo item,
                             String charset, String contentStart, String contentEnd,
                             boolean include) {
        String url = item.mHtmlDetailUrl;
        MLOG.i(getClass().getSimpleName(), "getHtml:" + url);
        String html = NewsParser.httpGetHtml(url, null, charset);
        String result = "读取内容失败";
        if (!Utils.exist(html)) return result;
        String content = getHtmlContent(html, contentStart, contentEnd, include);
        if (!Utils.exist(content)) {
            content = bodyWrap(html);
        }
        return getHtmlHead(html) + content;
    }

    /**
     * Returns "" when the page is empty or the markers give nothing, which lets callers test the
     * result and try another marker pair.
     */
    protected String getHtmlContent(String html,
                                    String contentStart, String contentEnd,
                                    boolean include) {
        String result = "";
        if (!Utils.exist(html)) return result;
        String htmlContent = Utils.getSubString(html, contentStart, contentEnd, include);
        if (!Utils.exist(htmlContent)) return result;
        result = formatHtml(htmlContent);
        return result;
    }


    public static String formatHtml(String htmlToFormat) {
        String format = "<style>h1{font-size:18px} body { color:#505050; background:#F4F4F4; line-height:160%%}</style><html>"
                + htmlToFormat
                + "<html/>";
        // Rewrites every "href" in the text, which disables links inside the shown content.
        format = format.replace("href", "hnone");
        // Scales images down to the view width in both tag cases.
        format = format.replace("<img ", "<img style=\"max-width: 100%;\"height=\"auto\"");
        format = format.replace("<IMG ", "<IMG style=\"max-width: 100%;\"height=\"auto\"");
        return format;
    }

    /**
     * Only null counts as a parse failure; an empty string still opens the web view.
     */
    public static void goWebView(Context act, NewsInfo item, String html) {
        if (html == null) {
            Utils.ToastShow(act, "解析错误");
        } else {
            WebViewActivity.startActivityEnableJS(act, html,
                    item.mHtmlDetailUrl, item.mName);
        }
    }

    public abstract void formatNewsInfo(NewsInfo info);

    public abstract String getHtmlFormated(NewsInfo item);

    /**
     * Any exception from parsing or filtering is swallowed and the items collected so far are
     * returned, so the result may be empty but is never null. Each item's type is the runtime
     * class name.
     */
    public Vector<NewsInfo> load(int page) {
        Vector<NewsInfo> resultFilter = new Vector();
        try {
            JSONArray json = mNewsParse.parse(mPageOffset + page);
            String classname = this.getClass().getName();
            Vector<NewsInfoViewDetail> result = parse(json, classname);
            for (NewsInfo info : result) {
                if (ignore(info)) continue;
                formatNewsInfo(info);
                resultFilter.add(info);
            }
        } catch (Exception e) {
        }
        return resultFilter;
    }

    /**
     * Wraps every element as a NewsInfoViewDetail in array order; null or empty input gives an
     * empty list.
     */
    public Vector<NewsInfoViewDetail> parse(JSONArray jarray, String type) {
        Vector<NewsInfoViewDetail> result = new Vector();
        if (jarray == null) return result;
        if (jarray.length() == 0) return result;
        for (int i = 0; i < jarray.length(); i++) {
            JSONObject jobj = jarray.optJSONObject(i);
            NewsInfoViewDetail info = new NewsInfoViewDetail(jobj);
            info.setType(type);
            info.mNewsMgr = this;
            result.add(info);
        }
        return result;
    }

    /**
     * Removes every occurrence of each non-empty key; null keys return the input unchanged.
     * Example: "abc" with {"b"} gives "ac".
     */
    public String formatDisplayText(String in, String[] keys) {
        if (keys == null) return in;
        for (String key : keys) {
            if (!Utils.exist(key)) continue;
            in = in.replace(key, "");
        }
        return in;
    }

    /**
     * The one-argument form returns null.
     */
    protected String formatDisplayText(String in) {
        return null;
    }

}
