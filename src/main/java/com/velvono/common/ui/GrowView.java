/*
 * Shows each entry as a title plus a row of icons that works as a count meter. The first "value"
 * icons in contain_attribute get the IMAGE_ID image and the rest get IMAGE_ID_DISABLE. The row
 * layout fixes how many icons there are; the data does not.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.common.R;

import org.json.JSONObject;

/**
 * 进度的控件
 * 
 * */
public class GrowView extends GroupView {

    public GrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrowView(Context context) {
        super(context);
    }

    public GrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initItemView(View view, JSONObject jobj) {
        String title = jobj.optString("name");
        int count = jobj.optInt("value");
        int imgID = jobj.optInt(GroupView.IMAGE_ID);
        int imgIDDisable = jobj.optInt(GroupView.IMAGE_ID_DISABLE);

        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(title);

        ViewGroup containAttribute = (ViewGroup) view.findViewById(R.id.contain_attribute);
        for (int i = 0; i < containAttribute.getChildCount(); i++) {
            ImageView child = (ImageView) containAttribute.getChildAt(i);
            // For example, value 3 with five icons gives three enabled icons and two disabled
            // ones; a value above the icon count enables all of them, and a missing value reads as
            // 0 and disables all.
            if (i < count) {
                child.setImageResource(imgID);
            } else {
                child.setImageResource(imgIDDisable);
            }
        }
    }

}
