/*
 * Renders each entry as one line of HTML text, putting the styled "name" before "value" when a
 * name is present. initView(String, int) wraps a single value in a one-element array with an empty
 * name, so it goes through the shared GroupView path. An empty value passes null instead, which
 * hides the whole view.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupTextView extends GroupView {

    public GroupTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupTextView(Context context) {
        super(context);
    }

    public GroupTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initItemView(View view, JSONObject jobj) {
        String title = jobj.optString("name");
        String value = jobj.optString("value");
        if (Utils.exist(title)) {
            // For example, name "Age" with value "30" gives the styled name, a space, then "30".
            value = StyleUtil.chengNormal(title) + " " + value;
        }
        TextView txt = (TextView) view.findViewById(R.id.txt_value);
        txt.setText(Html.fromHtml(value));
    }

    public void initView(String value, int layoutID) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "");
            jsonObject.put("value", value);
            jsonArray.put(jsonObject);
        } catch (Exception e) {

        }
        // This check runs after the array is built, so a missing value hides the view instead of
        // showing one empty row.
        if (!Utils.exist(value)) {
            jsonArray = null;
        }
        super.initView(jsonArray, layoutID);
    }

}
