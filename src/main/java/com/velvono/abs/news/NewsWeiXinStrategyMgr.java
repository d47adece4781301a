/*
 * Loads strategy articles from a JSON list service. The constructor maps three category names to
 * list URLs and builds a NewsParser on the chosen one. load gathers three service pages for each
 * screen page, and parse turns a JSON array into detail items. getHtmlFormated fetches an article
 * body on demand when the list entry carried none.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsWeiXinStrategyMgr extends NewsMgr {

    public NewsWeiXinStrategyMgr() {
    }

    /**
     * With an empty key, neither the map nor the parser is set here.
     */
    public NewsWeiXinStrategyMgr(String key) {
        if (Utils.exist(key)) {
            URLMAP.put("娱乐漫画", "http://apps.gzh.qq.com/ugc/index.php?r=/raiders/listByType&gameType=yxzj&current=$page&typeId=21569&countType=1");
            URLMAP.put("王者学院", "http://apps.gzh.qq.com/ugc/index.php?r=/raiders/listByType&gameType=yxzj&current=$page&typeId=21567&countType=1");
            URLMAP.put("冒险攻略", "http://apps.gzh.qq.com/ugc/index.php?r=/raiders/listByType&gameType=yxzj&current=$page&typeId=21571&countType=1");
            String urlIndex = URLMAP.get(key);
            mNewsParse = new NewsParser(urlIndex, "result");
        }
    }

    @Override
    public Vector<NewsInfo> load(int page) {
        // 3个一次
        Vector<NewsInfo> result = new Vector<>();
        // Screen page 1 asks for service pages 1, 2 and 3, and page 2 asks for pages 4, 5 and 6.
        int pageMore = page * 3;
        result.addAll(super.load(pageMore - 2));
        result.addAll(super.load(pageMore - 1));
        result.addAll(super.load(pageMore));
        return result;
    }

    @Override
    public Vector<NewsInfoViewDetail> parse(JSONArray jarray, String type) {
        Vector<NewsMgr.NewsInfoViewDetail> result = new Vector();
        if (jarray == null || jarray.length() == 0) {
            return result;
        }
        for (int i = 0; i < jarray.length(); i++) {
            JSONObject jobj = jarray.optJSONObject(i);
            NewsMgr.NewsInfoViewDetail info = new NewsMgr.NewsInfoViewDetail(jobj);
            info.setType(type);
            info.mNewsMgr = this;
            info.mName = jobj.optString("FsTitle");
            info.mIcon = jobj.optString("FsInfoImageAddr");
            info.mDes = RegexParser.removeHtmlAndBlank(jobj.optString("FsSubContent"));
            info.mTime = jobj.optString("FdtReleaseTime");
            String fininfoid = jobj.optString("FiInfoId");
            String fitypeid = jobj.optString("FiTypeId");
            // 抽取信息
            info.mHtmlContent = jobj.optString("FsContent");
            // The template holds only [i], so the [c] replace leaves it as is and only the info id
            // lands in the URL.
            info.mHtmlDetailUrl = "http://idcgzhcos-10014007.file.myqcloud.com/ugc/site_yxzj/details/[i].js".replace("[c]", fitypeid).replace("[i]", fininfoid);
            // The key is the MD5 of that URL, so two entries with the same info id share a key.
            info.mKey = BitmapToolkit.calculateMd5(info.mHtmlDetailUrl);
            result.add(info);
        }
        return result;
    }

    @Override
    public String getHtmlFormated(NewsInfo item) {
        if (!Utils.exist(item.mHtmlContent)) {
            String html = NewsParser.httpGetHtml(item.mHtmlDetailUrl, null, "UTF-8");// item.mHtmlDetailUrl is a json file
            // The detail file wraps its JSON as jsonp_ugc({...}); so only the text between the
            // call opening and the closing ); is parsed. result.sContent is kept on the item, so
            // later calls skip the fetch once it is non-empty.
            String json = Utils.getSubString(html, "jsonp_ugc(", ");", false);
            try {
                item.mHtmlContent = new JSONObject(json).optJSONObject("result").optString("sContent");
            } catch (Exception e) {
            }
        }
        return formatHtml(item.mHtmlContent);
    }

    @Override
    public void formatNewsInfo(NewsInfo info) {
    }

}
