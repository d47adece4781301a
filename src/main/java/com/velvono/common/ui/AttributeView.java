/*
 * Shows one attribute record per item: its name, its base value and a per-level increment prefixed
 * with "+". Numbers are shortened by formatDouble; a field that is missing or not numeric shows as
 * its raw string.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velvono.common.R;

import org.json.JSONObject;

public class AttributeView extends GroupView {
	
	public AttributeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AttributeView(Context context) {
		super(context);
	}
	
	public AttributeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initItemView(View view, JSONObject jobj) {
		String title = jobj.optString("name");
		
		// -1 marks a missing or non-numeric field, so a stored value of exactly -1 also takes the
		// raw-string path.
		double base = jobj.optDouble("base", -1);
		double level = jobj.optDouble("level", -1);
		
		TextView text = (TextView) view.findViewById(R.id.txt_title);
		text.setText(title);
		
		String sBase, sLevel;
		if (base == -1)
			sBase = jobj.optString("base");
		else 
			sBase = formatDouble(base, "");
		
		if (level == -1)
			sLevel = jobj.optString("level");
		else 
			sLevel = "+" + formatDouble(level, "");
		
		((TextView) view.findViewById(R.id.txt_base)).setText(sBase);
		((TextView) view.findViewById(R.id.txt_level)).setText(sLevel);
	}
	
	// strips trailing zeros and a trailing dot from the decimal text
	private String formatDouble(double value, String pre) {
		// Trace for 3.0: "3.0@" loses "0@" to give "3.", then "3.@" loses ".@" to give "3", and
		// "3@" has no dot, so the loop stops. 2.5 stays "2.5", while 0.0 ends as "0" and becomes
		// "".
		String result = value + "";
		
		do {
			// On the first pass there is no "@" yet, so only the appended marker matters.
			result = result.replace("0@", "").replace(".@", "").replace("@", "");
			result += "@";
		} while(result.contains(".") && (result.contains("0@") || result.contains(".@")));
		
		result = result.replace("@", "");
		if (result.equals("0"))
			result = "";
		else 
			result = pre + result;
		
		return result;
	}

}
