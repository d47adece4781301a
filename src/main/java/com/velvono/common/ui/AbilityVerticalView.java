/*
 * A vertical form of AbilityView that gives each ability record its own row, with its full
 * rich-text description inline, instead of one shared content panel. initView hides the view for a
 * null array. Otherwise it hands each record and its index to the inherited initItemView(int,
 * JSONObject, int) and then hides mContent. A click on a row opens CustomDialogActivity with the
 * record's "content_more" HTML.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.abs.data.AbilityInfo;
import com.velvono.common.R;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.CustomDialogActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbilityVerticalView extends AbilityView {

	public AbilityVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public AbilityVerticalView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public AbilityVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void initView(JSONArray jsonarray, int layoutID) {
		
		if (jsonarray == null) {
			Utils.setGone(this, true);
			return;
		}
		
		Utils.setGone(this, false);
		hideAllItemView();
		for (int i = 0; i < jsonarray.length(); i++) {
			JSONObject jobj = jsonarray.optJSONObject(i);
			initItemView(i, jobj, layoutID);
		}
		
		// Each row shows its own text, so the shared content panel is hidden.
		Utils.setGone(mContent, true);
	}

	@Override
	protected void initItemView(View view, final JSONObject jobj) {
		Spanned content = getRichText(getSkillEffect(jobj), getContext());
		TextView des = (TextView) view.findViewById(R.id.text_des);
		des.setText(content);
		
		String assert_name = jobj.optString(GroupView.ASSERT_NAME);
		String sdcard_path = jobj.optString(GroupView.SDCARD_PATH);
		
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		Bitmap bmp = BitmapToolkit.getBitmapFromAssert(getContext(), assert_name);
		if (bmp == null)
			bmp = BitmapToolkit.loadLocalBitmapRoughScaled(sdcard_path, 100, 100);

		if (isCircle) {
			// The decoded bitmap is released once its circle copy is made; the copy is shown.
			Bitmap circle = BitmapToolkit.createCircleBmp(bmp);
			BitmapToolkit.recycle(bmp);
			bmp = circle;
			icon.setBackgroundResource(R.drawable.bg_orange_circle);
		}
		
		icon.setImageBitmap(bmp);
		// Here the tag holds the bitmap, not HTML; this class does not route clicks to
		// showContent, which reads the tag as text.
		view.setTag(bmp);
		
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView more = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.text_item_smaller, null);
				more.setBackgroundColor(getResources().getColor(R.color.white_alpha_deep));
				if (more != null)
					more.setText(Html.fromHtml(jobj.optString("content_more")));

				// The inflated view is handed over through the static setCustonView before
				// viewActivity starts the dialog activity.
				CustomDialogActivity.setCustonView(more);
				CustomDialogActivity.viewActivity(getContext(), CustomDialogActivity.class);
			}
		});
	}
	
	@Override
	protected String getSkillEffect(JSONObject jobj) {
		// The stat snippets carry icons (hasImg true) and are joined with "<br>". Unlike the base
		// version, they follow the name after a space, the tip gets a bold upgrade label, and a
		// final "<br>" closes the text.
		String all = Utils.linString(new String[]{getCooldown(null, jobj, true), getRange(null, jobj, true), 
				getCost(null, jobj, true)}, null, "<br>");
		String effect = jobj.optString("effect");
		String tip = jobj.optString("tip", "");
		String head = getEffect(effect);
		
		if (Utils.exist(tip))
			tip = StyleUtil.chengNormal("<br><bold>升级:</bold>" + tip);
		
		String script = "";
		if (jobj.has("hotkey")) {
			script = "<br>" + AbilityInfo.getFormatHotKey(jobj);
		}
		
		String name = StyleUtil.bold(jobj.optString("name"));
		return name + script + " " + all + "<br>" + head + tip + "<br>";
	}

}
