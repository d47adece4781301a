/*
 * Rune data with common and advanced property lists, a stack count and an optional custom display
 * name, formatted as HTML for lists and detail views.
 */
package com.velvono.pvp.data;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.velvono.abs.data.AbsRuneInfo;
import com.velvono.abs.data.PropMgr;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.pvp.RuneDetailActivity;

import org.json.JSONObject;

public class Rune extends AbsRuneInfo {

    public int mCount = 1;

    public String mSelfDefineName = null;
    public PropMgr mPropComonMgr = new PropMgr();
    public PropMgr mPropAdvenMgr = new PropMgr();

    public Rune(JSONObject jobj) {
        super(jobj);
        // The advanced list is read only when "common" is present.
        if (jobj.has("common")) {
            mPropComonMgr.add(jobj.optJSONArray("common"));
            mPropAdvenMgr.add(jobj.optJSONArray("adven"));
        }
    }

    /**
     * Later checks overwrite earlier ones, so the last match in this order decides: a rune
     * matching both the first and third keys gets 3, and no match leaves 1.
     */
    public void forSort() {
        mCompareFloat = 1;
        if (isMatch("五级")) {
            mCompareFloat = 5;
        }
        if (isMatch("四级")) {
            mCompareFloat = 4;
        }
        if (isMatch("三级")) {
            mCompareFloat = 3;
        }
        if (isMatch("二级")) {
            mCompareFloat = 2;
        }
    }

    public boolean isEmpty() {
        return !Utils.exist(mName);
    }

    /**
     * The property managers and match keys are shared by reference, not duplicated; mCount and
     * mSelfDefineName are left unchanged. The old avatar is released first because the icon
     * changes.
     */
    public void copy(Rune rune) {
        recycleAvatar();

        mPropAdvenMgr = rune.mPropAdvenMgr;
        mPropComonMgr = rune.mPropComonMgr;
        mName = rune.mName;
        mKey = rune.mKey;
        mIcon = rune.mIcon;
        mMatchKeys = rune.mMatchKeys;
    }

    @Override
    public String getSDCardDir() {
        return Const.DIR;
    }

    @Override
    public Spanned getShowName() {
        if (mSelfDefineName != null) {
            return Html.fromHtml(mSelfDefineName);
        }
        // A count of 3 appends "x3"; counts of 1 or less add nothing.
        String name = mName + (mCount <= 1 ? "" : ("x" + mCount));
        return Html.fromHtml(StyleUtil.getColorFont(name, true)
                + "<br>" + mPropComonMgr.getContent());
    }

    @Override
    public Spanned getShowDes() {
        return Html.fromHtml(mPropComonMgr.getContent() + "<br><br>"
                + mPropAdvenMgr.getContent());
    }

    @Override
    public void viewDetail(Context act) {
        RuneDetailActivity.viewActivity(act, mKey);
    }
}
