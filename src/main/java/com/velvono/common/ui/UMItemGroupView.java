/*
 * Renders a titled group of item rows described by JSON. The JSONObject form of initView reads the
 * "blocks" array and fills one row per block through initGroupItemView. That method binds each
 * block's "items" keys to matching AbsPerson entries as avatar slots and sums their values into a
 * price label. Blocks without item keys become a name and description line instead. The string
 * form only extracts a title and hides the rows. The layout is inflated lazily once, and this
 * view's tag stores a key of the shown items so the same set is not rebuilt.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.abs.AbsPerson;
import com.velvono.base.fragment.ItemPublishFragment;
import com.velvono.common.R;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.ItemPublishActivity;

import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class UMItemGroupView extends LinearLayout {
	private Context mActivity;
	private View mView;

	/**
	 * Source JSON of the current group; getJSONData passes its decoded text to item detail
	 * screens.
	 */
	private JSONObject mJsonData;

	public UMItemGroupView(Context context) {
		super(context);
	}

	public UMItemGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private TextView mTxtTitle;
	private ViewGroup mContainGroup;

	/**
	 * Inflates only on first use, so both initView forms reuse the same title and row container.
	 */
	private void inflateView() {
		if (mView == null) {
			mView = inflate(getContext(), R.layout.item_strategy, null);
			addView(mView);
			mView.setLayoutParams(new LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			mTxtTitle = (TextView) mView.findViewById(R.id.txt_title);
			mContainGroup = (ViewGroup) mView.findViewById(R.id.contain_group);
		}
	}

	public void initView(Context act, String json) {
		mActivity = act;
		inflateView();
		String displayTitle = "";
		if (Utils.exist(json)) {

			String title_pre = Utils.getSubString(json, "\"title_pre\":\"",
					"\"", false);

			String title = Utils.getSubString(json, "\"title\":\"", "\"", false);
			// The hint line and the optional colored title_pre prefix are added only when a title
			// was found; otherwise the title stays empty.
			if (Utils.exist(title)) {
				displayTitle = title + "<br>"
						+ StyleUtil.getColorChengFont("内容较多,请点击查看详情", true);

				if (Utils.exist(title_pre)) {
					displayTitle = StyleUtil.getColorFont(title_pre, false)
							+ ":" + displayTitle;
				}
			}

		}
		// This form never shows rows, even when an earlier JSONObject call built them.
		Utils.setGone(mContainGroup, true);
		mTxtTitle.setText(Html.fromHtml(displayTitle));
	}

	private String getJSONData() {
		return mJsonData != null ? ItemPublishActivity.decodeKey(mJsonData
				.toString()) : "";
	}

	private String mItemGroupKey;

	/**
	 * With a null object, no blocks or no items the view is left unchanged.
	 */
	public void initView(Context act, JSONObject jobj,
			Vector<AbsPerson> items) {
		mJsonData = jobj;
		Log.i("tag", String.valueOf(jobj));
		mItemGroupKey = "";
		JSONArray jarray = jobj == null ? null : jobj.optJSONArray("blocks");
		mActivity = act;
		if (jobj == null || jarray == null || jarray.length() == 0
				|| items == null || items.size() == 0)
			return;
		inflateView();
		Utils.setGone(mContainGroup, false);

		// The key is built only from the last block's item list, sorted so the order in the JSON
		// does not matter. For example, keys ["b","a"] give decodeKey("a") + ";" + decodeKey("b")
		// + ";".
		Vector<String> listKeys = JsonUtils.JsonArrayToVectorInString(jarray
				.optJSONObject(jarray.length() - 1).optJSONArray("items"));
		Collections.sort(listKeys);

		for (String str : listKeys) {
			mItemGroupKey += ItemPublishActivity.decodeKey(str) + ";";
		}

		int len = jarray.length();
		// Rows beyond the block count are hidden. For example, 2 blocks with 3 existing rows show
		// rows 0 and 1 and hide row 2.
		for (int i = 0; i < mContainGroup.getChildCount(); i++) {
			View child = mContainGroup.getChildAt(i);
			Utils.setGone(child, i < len ? false : true);
		}

		// A feed id adds a right-hand drawable to the title and stores the decoded id in its tag.
		// Without one, both are cleared so a reused view does not keep the previous state.
		String feedID = jobj.optString("feed_id");
		if (Utils.exist(feedID)) {
			feedID = ItemPublishActivity.decodeKey(feedID);
			mTxtTitle.setTag(feedID);
			mTxtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.umeng_comm_comment_pressed, 0);
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mTxtTitle.getTag() != null) {
						mTxtTitle.getTag().toString();
					}
				}
			});
		} else {
			mTxtTitle.setTag(null);
			mTxtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		String title = jobj.optString("title");
		if (jobj.has("title_pre")) {
			title = StyleUtil
					.getColorFont(
							jobj.optString("title_pre")
									+ ":",
							false)
					+ title;
		}

		mTxtTitle.setText(Html.fromHtml(title));

		// Skip rebuilding when the same item set is already shown
		if (getTag() != null
				&& getTag().toString().equals(mItemGroupKey))
			return;

		// Stored after the check so the next call with the same key returns early; the title and
		// row visibility above are refreshed either way.
		setTag(mItemGroupKey);

		for (int i = 0, n = jarray.length(); i < n; i++) {
			JSONObject jObjItem = jarray.optJSONObject(i);
			// Existing rows are rebound in place, and extra blocks inflate and append new rows.
			if (mContainGroup.getChildCount() > i) {
				View childGroup = mContainGroup.getChildAt(i);
				Utils.setGone(childGroup, false);
				initGroupItemView(childGroup, jObjItem, items);
			} else {
				mContainGroup.addView(initGroupItemView(null, jObjItem, items));
			}
		}
	}

	/**
	 * Collects the AbsPerson objects currently bound to a row's slots, skipping empty slots whose
	 * tag was cleared.
	 */
	private Vector getItemsInfoRow(ViewGroup vg) {
		Vector result = new Vector();
		for (int i = 0; i < vg.getChildCount(); i++) {
			Object info = vg.getChildAt(i).getTag();
			if (info != null) {
				result.add(info);
			}
		}

		return result;
	}

	/**
	 * Avatar side length in pixels; 0 means not yet computed, in which case avatars keep their
	 * layout size.
	 */
	private int mWidth = 0;

	public View initGroupItemView(View groupView, JSONObject jobj,
			Vector<AbsPerson> items) {

		ItemHold hold;
		// Click listeners are attached once at inflation and read the slot's tag at click time, so
		// they follow whatever item a later rebind puts there.
		if (groupView == null) {

			groupView = inflate(getContext(), R.layout.item_strategy_group,
					null);

			hold = new ItemHold(groupView);
			hold.nick = (TextView) groupView.findViewById(R.id.txt_title);
			hold.commentContent = (TextView) groupView.findViewById(R.id.txt_des);
			hold.containInfos = (ViewGroup) groupView
					.findViewById(R.id.contain_add);
			for (int i = 0; i < hold.containInfos.getChildCount(); i++) {
				View child = hold.containInfos.getChildAt(i);
				final ItemHold groupHold = hold;
				child.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						AbsPerson item = (AbsPerson) v.getTag();
						// A tap opens the item together with every item in the same row and the
						// group's decoded JSON; a long press opens it alone.
						item.viewDetail(mActivity,
								getItemsInfoRow(groupHold.containInfos),
								getJSONData());

					}
				});
				child.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						AbsPerson item = (AbsPerson) v.getTag();
						item.viewDetail(mActivity);
						return true;
					}
				});
			}

			groupView.setTag(hold);
		} else {
			hold = (ItemHold) groupView.getTag();

		}

		// Every slot is hidden and untagged before binding so that items from a previous block do
		// not linger.
		for (int i = 0; i < hold.containInfos.getChildCount(); i++) {
			View child = hold.containInfos.getChildAt(i);
			Utils.setGone(child, true);
			child.setTag(null);
		}

		if (jobj == null || items == null || items.size() == 0)
			return groupView;

		String name = jobj.optString("name");
		String des = jobj.optString("des");
		JSONArray itemKeys = jobj.optJSONArray("items");

		// Only a block with 8 or more keys computes the shared width, and once set it is kept for
		// later rows too.
		if (itemKeys != null && itemKeys.length() >= 8) {
			getImageWidth();
		}

		if (Utils.exist(des)) {
			Utils.setGone(hold.commentContent, false);
			hold.commentContent.setText(des);
		} else {
			Utils.setGone(hold.commentContent, true);
		}

		hold.nick.setText(Html.fromHtml(name));
		hold.nick.setTag(null);
		// With no item keys the row becomes a single text line, the name plus the styled
		// description, and the separate description line is hidden.
		if (itemKeys == null || itemKeys.length() == 0) {

			Utils.setGone(hold.commentContent, true);
			if (Utils.exist(des)) {
				String content = name + " " + StyleUtil.chengNormal(des);

				// Only for player names is the description stored as the tag, which makes a tap
				// copy it to the clipboard. Otherwise the tag cleared above keeps the tap a no-op.
				if (ItemPublishFragment.isPlayerName(name)) {
					content = content.replace(name,
							name + StyleUtil.hint(" [点击复制] ", 0));
					hold.nick.setTag(des);
				}
				hold.nick.setText(Html.fromHtml(content));
				hold.nick.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getTag() != null) {
							String des = v.getTag().toString();
							Utils.copyToClipboard(getContext(), des, des
									+ " 已复制到剪贴板");
						}

					}
				});

			} else {
				hold.nick.setText("");

			}

		} else {
			// Sum of mValueToSum over keys that match an entry in items. For example, matches
			// worth 30 and 45 give 75, while unmatched keys add nothing and leave their slot
			// untagged.
			int price = 0;
			for (int i = 0; i < itemKeys.length(); i++) {
				String itemKey = ItemPublishActivity.decodeKey(itemKeys
						.optString(i));

				// Slot i takes the i-th key, so slot order follows the key order in the JSON.
				View child = hold.containInfos.getChildAt(i);

				AbsPerson item = AbsPerson.getByKey(items,
						itemKey);
				if (item != null) {
					item.getAvatar(getContext());
					child.setTag(item);

					price += item.mValueToSum;
				}
			}

			String priceStr = "";
			// The price label is appended only when the total is positive.
			if (price > 0)
				priceStr = StyleUtil.getColoredPriceSmall("总价", String.valueOf(price));
			hold.nick
					.setText(Html
							.fromHtml(StyleUtil.bold(name
									+ priceStr)));

			showContianAdd(hold.containInfos);

		}
		return groupView;

	}

	/**
	 * Computes one tenth of the display's right edge minus 5 and caches it; for example, a right
	 * edge of 1080 gives 103. It reads mActivity, so it works only after initView has set it.
	 */
	private int getImageWidth() {
		if (mWidth == 0) {
			mWidth = Utils.getDisplayRect(mActivity).right / 10 - 5;
		}

		return mWidth;
	}

	/**
	 * Each child is cast to ImageView, so the slot container must hold only ImageViews. Tagged
	 * slots show the item's avatar and untagged ones are hidden.
	 */
	public void showContianAdd(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			ImageView view = (ImageView) vg.getChildAt(i);
			if (view.getTag() != null) {
				AbsPerson item = (AbsPerson) view
						.getTag();
				Bitmap bitmap = item.getAvatar(getContext());
				view.setImageBitmap(bitmap);
				if (mWidth > 0) {
					Utils.setLinearLayoutParam(view, mWidth, mWidth);
				}

				Utils.setGone(view, false);
			} else {
				Utils.setGone(view, true);
			}

		}
	}
}
