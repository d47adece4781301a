/*
 * Base for views that show a list of JSON entries as rows in an inner container inflated from
 * group_view, with an optional title and content text above them. initView hides the whole view
 * for a null array; otherwise it hides every existing row, then shows and binds one row per entry.
 * Rows are cached by index in growItemMap and reused on later calls, so a shorter array leaves the
 * extra rows hidden. Subclasses supply the per-row binding in the abstract initItemView(View,
 * JSONObject).
 */
package com.velvono.common.ui;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息的控件： 操作：逐个Item 逐个本Item逐个Element
 * 
 * 
 * */
public abstract class GroupView extends LinearLayout {

    /**
     * Row views keyed by position; the layout id matters only when a row is first inflated, so
     * later calls that pass another layout keep the rows already built.
     */
    private final HashMap<Integer, View> growItemMap = new HashMap<Integer, View>();
    private TextView mTitle;
    protected TextView mContent;
    private LinearLayout mLinearLayout;

    /**
     * Entry keys that subclasses read; GrowView reads IMAGE_ID and IMAGE_ID_DISABLE.
     */
    public static final String IMAGE_ID = "image_id";
    public static final String SDCARD_PATH = "sdcard_path";
    public static final String ASSERT_NAME = "assert_name";
    public static final String IMAGE_ID_DISABLE = "image_id_disable";

    public GroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupView(Context context) {
        super(context);
        init();
    }

    public GroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The null check lets both the constructor and setOrientation call init while the layout
        // is inflated only once.
        if (null == mLinearLayout) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.group_view,
                    null);
            addView(view);
            Utils.setLinearLayoutParam(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mLinearLayout = ((LinearLayout) view.findViewById(R.id.contain_views));

            mTitle = ((TextView) view.findViewById(R.id.title));
            mContent = ((TextView) view.findViewById(R.id.txt_content));
        }
    }

    /**
     * Redirected to the inner container so rows stack in the chosen direction; LinearLayout's own
     * constructor may call this before init has run, so init runs here first.
     */
    @Override
    public void setOrientation(int orientation) {
        init();
        mLinearLayout.setOrientation(orientation);
    }

    public void setTitle(String title) {
        setTextAndShowParent(mTitle, title);
    }

    public void setContent(String content) {
        setTextAndShowParent(mContent, content);
    }

    public void setContent(Spanned content) {
        mContent.setText(content);
        Utils.setParentVisibility(mContent, View.VISIBLE);
    }

    /**
     * The background is set on the content text's parent, not on the text view itself.
     */
    public void setContentWrapBG(int bgid) {
        View view = (View) mContent.getParent();
        view.setBackgroundResource(bgid);
    }

    /**
     * Setting the text also makes the text's enclosing parent visible, so giving a title or
     * content is enough to show it.
     */
    private void setTextAndShowParent(TextView tv, String content) {
        tv.setText(Html.fromHtml(content));
        Utils.setParentVisibility(tv, View.VISIBLE);
    }

    public void initView(JSONArray jsonarray, int layoutID) {
        if (jsonarray == null) {
            Utils.setGone(this, true);
        } else {
            Utils.setGone(this, false);

            // Hiding every row first keeps rows beyond the new array's length gone; for example,
            // five cached rows bound to three entries leave rows 3 and 4 hidden.
            hideAllItemView();

            for (int i = 0; i < jsonarray.length(); i++) {
                initItemView(i, jsonarray.optJSONObject(i), layoutID);
            }
        }
    }

    protected void hideAllItemView() {
        int n = mLinearLayout.getChildCount();
        for (int i = 0; i < n; i++) {
            Utils.setGone(mLinearLayout.getChildAt(i), true);
        }
    }

    /**
     * Returns the cached row for index, or inflates layoutID, appends the result to the container
     * and caches it. Because initView asks for indices from 0 upward, container order matches
     * index order.
     */
    private View getView(int index, String title, int layoutID) {
        View growItemView;
        if (growItemMap.containsKey(index)) {
            growItemView = growItemMap.get(index);
        } else {
            growItemView = LayoutInflater.from(getContext()).inflate(layoutID, null);
            mLinearLayout.addView(growItemView);
            growItemMap.put(index, growItemView);
        }
        return growItemView;
    }

    protected void initItemView(int index, JSONObject jobj, int layoutID) {
        View view = getView(index, jobj.optString("name"), layoutID);
        Utils.setGone(view, false);
        initItemView(view, jobj);
    }

    protected abstract void initItemView(View view, JSONObject jobj);
}
