/*
 * Lists saved favourites from NewsFavourDBMgr as a single page. To render one, it instantiates the
 * manager class named by the item's type and delegates to that manager's getHtmlFormated.
 */
package com.velvono.abs.news;

import android.content.Context;

import com.velvono.common.jsondb.NewsFavourDBMgr;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;

public class NewsFavourMgr extends NewsMgr {
    private Context mContext;

    public NewsFavourMgr() {
    }

    public NewsFavourMgr(Context ctx) {
        mContext = ctx;
    }

    /**
     * 
     * @param page
     *            从1开始
     * @return
     */
    public Vector<NewsInfo> load(int page) {
        Vector<NewsInfoViewDetail> result = new Vector<NewsInfoViewDetail>();
        // All favourites come back on page 1, and any other page returns an empty vector, so
        // paging stops after one page.
        if (page == 1) {
            JSONArray jarray = NewsFavourDBMgr.inst(mContext).mDB.selectAll();
            if (jarray == null || jarray.length() == 0)
                return (Vector) result;
            for (int i = 0; i < jarray.length(); i++) {
                NewsInfoViewDetail info = new NewsInfoViewDetail(jarray.optJSONObject(i), true);
                // Each item points back to this manager, so rendering goes through the type-based
                // dispatch below.
                info.mNewsMgr = this;
                result.add(info);
            }
            return (Vector) result;
        } else {
            return (Vector) result;
        }
    }

    protected static NewsMgr getNewsMgr(NewsInfoViewDetail item) {
        return (NewsMgr) Utils.ClassForName(item.getType());
    }

    @Override
    public String getHtmlFormated(NewsInfo item) {
        NewsMgr mgr = getNewsMgr((NewsInfoViewDetail) item);
        // When no manager can be created for the type, a message followed by the type name is
        // returned in place of HTML.
        return mgr == null ? "找不到适配器" + item.getType() : mgr.getHtmlFormated(item);
    }

    @Override
    public void formatNewsInfo(NewsInfo info) {
    }

}
