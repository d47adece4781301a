/*
 * Shows a pageable grid of news items whose source depends on a section name. reload strips the
 * name and picks a manager into the inherited mNewsMgr, plus an optional fallback in mBackUpMgr.
 * load then serves each page from a scraped table, a configured JSON list or that manager,
 * switching to the fallback once if the main source returns nothing. Item taps post back to the UI
 * thread to copy text or open details, and showHtmlData opens raw HTML in a web activity. reload
 * must run before load, since load reads mName.
 */
package com.velvono.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.velvono.abs.news.News18183Mgr;
import com.velvono.abs.news.NewsGao7Mgr;
import com.velvono.abs.news.NewsMgr;
import com.velvono.abs.news.NewsPVPMgr;
import com.velvono.abs.news.NewsToutiao;
import com.velvono.common.ui.NewsGridView;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.SearchDocParser;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.AbsWebView;
import com.velvono.common.wallpapers.WebViewActivity;

import java.util.Vector;

import org.json.JSONArray;

public class StrategyListView extends NewsGridView {
    /**
     * Set only for names carrying "@". It is cleared once it replaces mNewsMgr, so that switch
     * happens at most once per reload.
     */
    private NewsToutiao mBackUpMgr;
    private String mName;
    private SearchDocParser mSearchDocParser = new SearchDocParser();

    public StrategyListView(Context context) {
        super(context);
    }

    public StrategyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns one JSON object per matched table row, with keys time, name and url. Any exception
     * leaves the array empty, so callers get no rows instead of an error.
     */
    public JSONArray getQuestionPerDay() {
        JSONArray result = new JSONArray();
        String url = "http://www.gao7.com/wzlm/detail-590882.shtm";
        // time, name and url of each table row, once the link markup is replaced by "@"
        String regex = "<tr>[^@]+@([^<]+)<[^@]+@([^<]+)<[^@]+@([^<]+)<";
        RegexParser regexParser = new RegexParser();

        try {
            NewsParser np = new NewsParser("", regex, new String[]{"time", "name", "url"}, url);
            // Both link fragments become "@", giving the regex's [^@]+ runs the anchors they skip
            // to before each captured cell.
            np.setContentReplacement(new String[]{");\">", "target=\"_blank\" title=\"\">"}, new String[]{"@", "@"});
            result = np.parse(0);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public void reload(String newsName) {

        // Both managers are cleared so nothing from the previous name survives. 微信礼包 and 解题 leave
        // mNewsMgr null, and load answers them before it would be used.
        mNewsMgr = null;
        // Blanks are removed before any comparison, and an empty result falls back to 攻略.
        mName = StyleUtil.removeAllBlank(newsName);
        mBackUpMgr = null; // 备用的
        if (!Utils.exist(mName))
            mName = "攻略";
        if (mName.equals("资讯")) {
            mNewsMgr = new NewsGao7Mgr("wzlm", "zx");
        } else if (mName.equals("攻略")) {
            mNewsMgr = new NewsGao7Mgr("wzlm", "gl");
        } else if (mName.contains("@")) {
            // The @-marked parts of the name are cut out with Utils.getSubString. One part becomes
            // the NewsPVPMgr key and the other becomes the fallback's search term.
            mNewsMgr = new NewsPVPMgr("英雄", Utils.getSubString(mName, "@", "@", false));
            String key = "Mobile Legends " + Utils.getSubString(mName, "@name", "@", false);
            mBackUpMgr = new NewsToutiao(key); // 备份
        } else if (("官方公告;英雄攻略;冒险攻略;新手攻略;热门攻略;").contains(mName + ";")) {
            mNewsMgr = new NewsPVPMgr(mName, null);
        } else if (mName.equals("新手")) {
            mNewsMgr = new NewsGao7Mgr("wzlm", "xs");
        } else if (!mName.equals("微信礼包") && !mName.equals("解题")) {
            String key = "Mobile Legends " + mName;
            // Every remaining name becomes a keyword search with a fixed prefix.
            mNewsMgr = new News18183Mgr(NewsMgr.TYPE_SEARH, key);
        }

        // The base class gets an empty parser, and pages are then fetched through load.
        super.reload(new NewsParser(""));
    }

    @Override
    public Vector<NewsInfo> load(int pageIndex) {
        Vector<NewsInfo> result = new Vector<NewsInfo>();
        // This branch uses contains, so any name holding 解题 is served here rather than by a
        // manager.
        if (mName.contains("解题")) {
            // Only one page exists. An index above 1 returns an empty list, which ends paging.
            if (pageIndex > 1)
                return result;
            result = NewsInfo.parse(getQuestionPerDay(), "解题");
            for (NewsInfo info : result) {
                // The scraped url column is shown as the answer, and a tap later copies that same
                // mHtmlDetailUrl.
                info.mName = info.mName + "<br>答案:" + info.mHtmlDetailUrl;
                info.mIcon = null;
                info.mTime = "微信[每日一题]日期:" + info.mTime;
            }
            return result;
        } else if (mName.equals("微信礼包")) {
            try {
                String defaultLinkList = "[{ \"icon\": \"http://img3.18183.duoku.com/assets/games/1445842259_324.jpg\", \"time\": \"关注《王者荣耀》官方微信号后,可以每日答题,签到领奖品!<br>点击复制后,到微信搜索官方微信号即可\", \"url\": \"王者荣耀\", \"name\": \"王者荣耀官方微信号\" }, { \"icon\": \"http://pack.gao7.com/content/images/pack/libaodaquan.jpg\", \"time\": \"1点击复制《手游礼包大全》微信号,到微信搜索并关注《手游礼包大全》<br>2回复《王者荣耀》后,即可领取礼包<br>3礼包数量有限\", \"url\": \"libaofabu\", \"name\": \"关注《手游礼包大全》,即可领取CDKEY,可兑换礼品\" }, { \"icon\": \"http://game.gtimg.cn/images/yxzj/img2015/herovideo/niumo_video.png\", \"time\": \"* 点击复制网址用浏览器打开<br>* 或是直接到王者荣耀官方微信号点击礼包兑换也可\", \"url\": \"http://pvp.qq.com/act/agile/28443/index.html\", \"name\": \"礼包兑换地址\" }]";
                // The configured value under link_list_libao overrides the built-in list when
                // present.
                String linkListJson = UMengUtil.loadUmConfigure(mActivity, "link_list_libao", defaultLinkList);
                // Page 1 gets the whole list, and any other page gets none.
                return NewsInfo.parse(pageIndex == 1 ? new JSONArray(linkListJson) : new JSONArray(), "微信礼包");
            } catch (Exception e) {
                // A configured value that is not a JSON array gives an empty list.
                return result;
            }
        }
        // Reached for every other name, each of which reload gave a manager.
        result = mNewsMgr.load(pageIndex);
        // If the main source yields nothing on any page, the fallback takes over, the page index
        // is reset and its page 1 is returned. For example, an empty NewsPVPMgr page 1 is followed
        // by NewsToutiao page 1.
        if (mBackUpMgr != null && result.size() == 0) {
            mNewsMgr = mBackUpMgr;
            mBackUpMgr = null;
            resetPageIndex();
            result = mNewsMgr.load(1);
        }
        return result;
    }

    @Override
    public void onClickItemSpeicial(final NewsInfo item) {
        // Each UI runnable turns loading off. For ordinary items this happens only after
        // viewDetail has run.
        showLoading(true);
        new Thread() {
            @Override
            public void run() { // 新线程内
                // For both special types, mHtmlDetailUrl holds the text to copy, such as an
                // account name, a web address or an answer.
                if (item.isType("微信礼包")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() { // 主线程内
                            showLoading(false);
                            Utils.copyToClipboard(mActivity, item.mHtmlDetailUrl, item.mHtmlDetailUrl + " 已经复制到剪贴板");
                        }
                    });
                } else if (item.isType("解题")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() { // 主线程内
                            showLoading(false);
                            Utils.copyToClipboard(mActivity, item.mHtmlDetailUrl, item.mHtmlDetailUrl + " 已经复制到剪贴板");
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() { // 主线程内
                            item.viewDetail(mActivity);
                            showLoading(false);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Builds web view parameters with the HTML as data, url as key, UTF-8, portrait, cache mode 0
     * and ads on. It posts to the UI thread, so it may be called from a background thread.
     */
    public void showHtmlData(final String htmlData, final String title, final String url, final boolean enableJs) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() { // 主线程内
                AbsWebView.WebViewParam wp = new AbsWebView.WebViewParam();
                wp.mEnableJs = enableJs;
                wp.mData = htmlData;
                wp.mTITLE = title;
                wp.mKEY = url;
                wp.mEncoding = "UTF-8";
                wp.mCacheMode = 0;
                wp.mIsPortrait = true;
                wp.mNeedAd = true;
                WebViewActivity.startActivity(mActivity, wp);
            }
        });

    }
}
