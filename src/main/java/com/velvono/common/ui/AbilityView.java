/*
 * Shows a horizontal strip of ability items, each with an icon, a name and hotkey, and cooldown,
 * cost and range values. The item's full HTML description is kept as its view tag. A click calls
 * showContent, which renders that tag through getRichText into the content area from GroupView. It
 * also disables the clicked item's children and re-enables the others. mViews collects the items
 * in creation order so that initView can open the first one.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.abs.data.AbilityInfo;
import com.velvono.common.R;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class AbilityView extends GroupView {
	/**
	 * Static, so it applies to every instance and subclass: when true, icons are cropped to
	 * circles on an orange background and the uncropped bitmap is recycled.
	 */
	public static boolean isCircle = false;
	/**
	 * Created when the first item is built and appended to for each item, so when it is non-null
	 * it holds at least one view.
	 */
	private Vector<View> mViews;
	public boolean mFormatEffect = true;
	
	public AbilityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public AbilityView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public AbilityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	@Override
	public void initView(JSONArray jsonarray, int layoutID) {
		super.initView(jsonarray, layoutID);
		// mViews is null when no item was built, which also guards get(0).
		if (mViews != null) {
			// 默认打开第一个
			View v = mViews.get(0);
			showContent(v);
		}
	}

	@Override
	protected void initItemView(View view, JSONObject jobj) {
		
		String assert_name = jobj.optString(GroupView.ASSERT_NAME);
		String sdcard_path = jobj.optString(GroupView.SDCARD_PATH);
		
		String name = StyleUtil.bold(jobj.optString("name"));
		
		// Fills the three stat text views without icons, hiding empty ones.
		getAbilityCostInfo(view, jobj);
		
		TextView head = (TextView) view.findViewById(R.id.text_head);
		head.setText(Html.fromHtml(name + (jobj.has("hotkey") ? ("<br>" + AbilityInfo.getFormatHotKey(jobj)) : "")));
		
		Bitmap bmp = BitmapToolkit.getBitmapFromAssert(getContext(), assert_name);
		if (bmp == null)
			bmp = BitmapToolkit.loadLocalBitmapRoughScaled(sdcard_path, 100, 100);
		
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		if (isCircle) {
			Bitmap circle = BitmapToolkit.createCircleBmp(bmp);
			BitmapToolkit.recycle(bmp);
			bmp = circle;
			icon.setBackgroundResource(R.drawable.bg_orange_circle);
		}
		
		icon.setImageBitmap(bmp);
		
		// showContent later renders this HTML through getRichText.
		view.setTag(getSkillEffect(jobj));
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showContent(v);
			}
		});
		
		if (mViews == null)
			mViews = new Vector<View>();
		
		mViews.add(view);
		
		// A zero width with weight 1 makes all items share the strip's width equally.
		Utils.setLinearLayoutParam(view, 0, LayoutParams.MATCH_PARENT, 1);
	}
	
	protected void getAbilityCostInfo(View view, JSONObject jobj) {
		setTextView(view, R.id.cooldown, getCooldown(null, jobj, false));
		setTextView(view, R.id.cost, getCost(null, jobj, false));
		setTextView(view, R.id.range, getRange(null, jobj, false));
	}
	
	private void setTextView(View view, int id, String txt) {
		TextView tv = (TextView) view.findViewById(id);
		// A missing value or exactly "0" hides the field: cost "0" is hidden, while "0.5" is
		// shown.
		if (Utils.exist(txt) && !txt.equals("0")) {
			tv.setText(txt);
			Utils.setGone(tv, false);
		}
		else
			Utils.setGone(tv, true);
	}
	
	protected String getCooldown(String all, JSONObject jobj, boolean hasImg) {
		String cooldown = jobj.optString("cooldown");
		return get(all, cooldown, (hasImg ? R.drawable.icon_cooldown : 0));
	}
	
	protected String getRange(String all, JSONObject jobj, boolean hasImg) {
		String range = jobj.optString("range");
		return get(all, range, (hasImg ? R.drawable.icon_range : 0));
	}
	
	protected String getCost(String all, JSONObject jobj, boolean hasImg) {
		String cost = jobj.optString("cost");
		return get(all, cost, (hasImg ? R.drawable.icon_mana : 0));
	}
	
	/**
	 * Every caller passes null for all, so no leading "<br>" is added. With an id, cooldown "12"
	 * becomes StyleUtil.small(StyleUtil.image(icon_cooldown) + "12"); with id 0 it stays "12". A
	 * missing value yields "".
	 */
	private String get(String all, String in, int id) {
		if (!Utils.exist(in))
			return "";
		
		String seg = ""; 
		if (Utils.exist(all))
			seg = "<br>";
		return seg + (id > 0 ? StyleUtil.small((StyleUtil.image(id) + in)) : in);
	}
	
	public void showContent(View v) {
		setContentWrapBG(R.drawable.bg_white_rect);
		mContent.setPadding(4, 2, 4, 2);
		
		// Relies on the tag set in initItemView being the HTML description.
		setContent(getRichText(v.getTag().toString(), getContext()));
		
		// Re-enabling every item and then disabling the clicked one leaves exactly one item
		// disabled in mViews.
		for (View view : mViews) {
			setChildEnable(view, true);
		}

		setChildEnable(v, false);
	}
	
	/**
	 * Casts to ViewGroup and toggles only direct children, not deeper descendants.
	 */
	private void setChildEnable(View viewIn, boolean enable) {
		ViewGroup view = (ViewGroup) viewIn;
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			child.setEnabled(enable);
		}
		
		view.setEnabled(enable);
	}

	protected String getSkillEffect(JSONObject jobj) {
		String all = Utils.linString(new String[]{getCooldown(null, jobj, true), getRange(null, jobj, true), 
				getCost(null, jobj, true)}, null, "<br>");
		String effect = jobj.optString("effect");
		String tip = jobj.optString("tip", "");
		String head = getEffect(effect);
		
		if (Utils.exist(tip))
			tip = StyleUtil.chengNormal("<br><br>" + tip);
		
		String script = "";
		if (jobj.has("hotkey")) {
			script = "<br>" + AbilityInfo.getFormatHotKey(jobj);
		}
		
		String name = StyleUtil.bold(jobj.optString("name"));
		// Layout is bold name, optional hotkey line, stats, then effect and tip, with "<br>"
		// between parts.
		return name + script + "<br>" + all + "<br>" + head + tip;
	}
	
	protected String getEffect(String effect) {
		return mFormatEffect ? StyleUtil.formatNumber(effect) : effect;
	}
	
	/**
	 * Turns HTML into Spanned text, supplying drawables for img tags from their source text.
	 */
	public static Spanned getRichText(String html, final Context ctx) {
		Html.TagHandler tagHandler = new Html.TagHandler() {
			// Unknown tags get no special handling.
			public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
			}
		};
		
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d = null;
				// The checks do not stop at a match, so a later one wins: a source containing both
				// "mana" and "video" gets the video icon.
				if (source.contains("mana")) 
					d = BitmapToolkit.getDrawableFromResource(ctx, R.drawable.icon_mana);
				if (source.contains("cooldown")) 
					d = BitmapToolkit.getDrawableFromResource(ctx, R.drawable.icon_cooldown);
				if (source.contains("range")) 
					d = BitmapToolkit.getDrawableFromResource(ctx, R.drawable.icon_range);
				if (source.contains("video")) 
					d = BitmapToolkit.getDrawableFromResource(ctx, R.drawable.icon_video_small);
				
				if (d == null) {
					// a numeric source is a drawable resource id, shown at its own size
					try {
						int id = Integer.parseInt(source);
						d = BitmapToolkit.getDrawableFromResource(ctx, id);
						d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
						return d;
					} catch (Exception e) {
					}
				}
				
				// Named icons are drawn as squares of padding_big, or padding_biger for video
				// icons.
				int w = ctx.getResources().getDimensionPixelSize(R.dimen.padding_big);
				if (source.contains("video"))
					w = ctx.getResources().getDimensionPixelSize(R.dimen.padding_biger);
					
				d.setBounds(0, 0, w, w);
				return d;
			}
		};
		
		return Html.fromHtml(html, imageGetter, tagHandler);
	}

}
