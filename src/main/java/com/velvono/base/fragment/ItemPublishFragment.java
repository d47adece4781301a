/*
 * Builds a publish form from a title field and one block per group, where each block holds image
 * slots, a description field and an optional select button, and converts between that form and a
 * JSON object with a title and a blocks array. init must run before the activity is created,
 * because building the blocks reads the group counts and titles. Tapping a slot opens an item
 * picker, and onActivityResult stores the picked key as that slot's tag before moving on to the
 * next empty slot. reload and getJson go through the groups in the order they were built, and
 * ErrorMgr collects the groups left incomplete.
 */
package com.velvono.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsFragment;
import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.common.R;
import com.velvono.common.ui.SearchFeature;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.common.wallpapers.ItemPublishActivity;
import com.velvono.common.wallpapers.ItemSelectActivity;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemPublishFragment extends AbsFragment {
	// 设置肖像数据类
	// 设置组的标题
	// 设置一组可以放几个
	public AbsPersonMgr mDataMgr;
	/**
	 * mGroupTitles and mGroupCount are read index by index, so titles needs at least as many
	 * entries as counts.
	 */
	public String[] mGroupTitles;
	public int[] mGroupCount;

	/**
	 * Must be called before onActivityCreated; the arrays are stored by reference.
	 */
	public void init(AbsPersonMgr mgr, String[] titles, int[] counts) {
		mDataMgr = mgr;
		mGroupTitles = titles;
		mGroupCount = counts;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.item_publish_fragment, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The group views must exist before reload writes into them, so initViews comes first,
		// then the JSON given to setInitJson is loaded.
		initViews();

		reload(mInitJson);
	}

	private String mInitJson;

	public void setInitJson(String json) {
		mInitJson = json;
	}

	/**
	 * Runs at the end of each reload that finds the views already built.
	 */
	private Runnable OnReloaded;

	public void setOnReloadedListener(Runnable runnable) {
		OnReloaded = runnable;
	}

	ViewGroup mContain;

	@Override
	protected void initViews() {
		initContain();
	}

	private void initContain() {
		// Builds the groups only once, so calling initViews again does not add them twice.
		if (mContain == null) {
			mContain = (ViewGroup) findViewById(R.id.contain_group);
			mGroupInfos = new Vector<>();

			mEidtTitle = new SearchFeature(mThis, Utils.s(mThis, R.string.dlg_title), "", R.id.contain_group);
			mEidtTitle.showNoKeyboard();
			setOnFocusChangeListener(mEidtTitle.editTxt);
			mEidtTitle.hideBtn();
			// One block per count entry, added in order, so block i matches mGroupTitles[i] and
			// later blocks[i] in reload.
			for (int i = 0; i < mGroupCount.length; i++) {
				int count = mGroupCount[i];
				String groupTitle = mGroupTitles[i];
				mContain.addView(initContain(count, groupTitle));
			}

			// The error text is added after all groups, below them.
			TextView errorText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.text_item_smaller, null);
			mContain.addView(errorText);
			mErrorMgr = new ErrorMgr(errorText);
		}
	}

	private SearchFeature mEidtTitle;

	/**
	 * True when the name contains any of the four listed substrings; getJson then requires that
	 * group's description.
	 */
	public static boolean isPlayerName(String name) {
		return name.contains("帐号") || name.contains("ID") || name.contains("玩家") || name.contains("昵称");
	}

	Vector<GroupInfo> mGroupInfos;

	/**
	 * Does nothing until initContain has run, since mEidtTitle is set there. Every group is
	 * cleared first, then block i of the JSON fills group i; for example, two blocks fill the
	 * first two groups and later groups stay cleared.
	 */
	public void reload(String json) {
		if (mEidtTitle != null) {
			mErrorMgr.reset();
			JSONObject jsonObject = JsonUtils.obj(json);
			if (jsonObject == null) {
				mEidtTitle.setSearhDefault("");
				for (GroupInfo info : mGroupInfos) {
					info.reset();
				}
			} else {
				mEidtTitle.setSearhDefault(jsonObject.optString("title"));
				JSONArray blocks = jsonObject.optJSONArray("blocks");
				for (GroupInfo info : mGroupInfos) {
					info.reset();
				}
				if (blocks != null) {
					for (int i = 0; i < blocks.length(); i++) {
						mGroupInfos.get(i).init(blocks.optJSONObject(i));
					}
				}

			}

			// Slot tags may have changed, so every slot image is redrawn.
			refreshAvatar();
			if (OnReloaded != null)
				OnReloaded.run();
		}
	}

	public class GroupInfo {
		private String mTitle;
		private ViewGroup mVG;
		private EditText mEditDes;
		private View mBtnSelect;

		/**
		 * Only visible slots lose their key; slots hidden by the group count keep whatever tag
		 * they had.
		 */
		public void reset() {
			mEditDes.setText("");
			for (int i = 0; i < mVG.getChildCount(); i++) {
				final View childView = mVG.getChildAt(i);
				if (childView.getVisibility() == View.VISIBLE) {
					childView.setTag(R.id.tag_key, null);
				}
			}
		}

		/**
		 * A null block leaves the group as reset left it. name replaces the title only when
		 * present, and item i goes to slot i whether or not that slot is visible.
		 */
		public void init(JSONObject jsonObject) {
			if (jsonObject != null) {
				mEditDes.setText(Html.fromHtml(jsonObject.optString("des")));
				mTitle = jsonObject.optString("name", mTitle);
				JSONArray items = jsonObject.optJSONArray("items");
				if (items != null) {
					for (int i = 0; i < items.length(); i++) {
						mVG.getChildAt(i).setTag(R.id.tag_key, items.optString(i));
					}
				}
			}
		}

		/**
		 * Returns an empty string whenever Utils.exist rejects the text.
		 */
		public String getDes() {
			String result = mEditDes.getText().toString();
			if (!Utils.exist(result))
				result = "";
			return result;
		}

		public GroupInfo(String title, ViewGroup vg, EditText editText, View btnSelect) {
			mTitle = title;
			mVG = vg;
			mEditDes = editText;
			mBtnSelect = btnSelect;
			initSelect();
		}

		/**
		 * The button shows only when mInputToSelectMap has an entry for this title. The
		 * description is then tagged with the title, which getJson takes as a sign the description
		 * must be filled. A pick with a negative index leaves the text as it was.
		 */
		public void initSelect() {
			if (mInputToSelectMap != null && mInputToSelectMap.containsKey(mTitle)) {
				Utils.setGone(mBtnSelect, false);
				mBtnSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSelect(mTitle, new GridSelectActivity.onDoneListener() {
							@Override
							public void onDone(String value, int index) {
								if (index >= 0) {
									mEditDes.setText(value);
								}
							}
						}, getActivity());
					}
				});
				// 设置标记,可以读取了
				mEditDes.setTag(mTitle);
			} else {
				Utils.setGone(mBtnSelect, true);
			}
		}

		/**
		 * Walks every slot, visible or not, and skips those whose getItem returns null.
		 */
		public Vector<AbsPerson> getItems() {
			Vector<AbsPerson> result = new Vector<>();
			int n = mVG.getChildCount();
			for (int i = 0; i < n; i++) {
				View view = mVG.getChildAt(i);
				AbsPerson item = getItem(view);
				if (item != null)
					result.add(item);
			}
			return result;
		}
	}

	// 某些选择,我们用其他格式输入, 这个map存在就显示选择
	public static HashMap<String, String> mInputToSelectMap;

	/**
	 * Options containing "index" are flagged and shown without that word. For example, "aindex;b"
	 * shows "a" and "b"; picking "a" (index 0) opens a second picker, while picking "b" goes
	 * straight to ondone.
	 */
	public static void showSelect(final String title, final GridSelectActivity.onDoneListener ondone, final Activity act) {
		String keys = mInputToSelectMap.get(title);
		String[] split = keys.split(";");
		final boolean[] hasIndex = new boolean[split.length];
		for (int i = 0; i < split.length; i++) {
			String origin = split[i];
			if (origin.contains("index")) {
				hasIndex[i] = true;
				split[i] = origin.replace("index", "");
			}
		}

		GridSelectActivity.showSelect(act, new GridSelectActivity.onDoneListener() {
			@Override
			public void onDone(String value, int index) {
				if (index >= 0) {
					// index is the position in split, so it lines up with hasIndex.
					if (hasIndex[index])
						showIndexSelect(value, ondone, 250, act);
					else
						ondone.onDone(value, index);
				}
			}
		}, split, title);
	}

	/**
	 * Offers max numbered options, each being pre, then the number, then a fixed suffix; with max
	 * 250 that runs from pre + "1" to pre + "250".
	 */
	private static void showIndexSelect(final String pre, final GridSelectActivity.onDoneListener ondone, int max, Activity act) {
		String[] keys = new String[max];
		for (int i = 1; i <= max; i++) {
			keys[i - 1] = pre + i + "区";
		}
		GridSelectActivity.showSelect(act, new GridSelectActivity.onDoneListener() {
			@Override
			public void onDone(String value, int index) {
				ondone.onDone(value, index);
			}
		}, keys);
	}

	/**
	 * The slot count comes from the layout, and slots at index count or above are hidden. Each
	 * slot carries its index, and the slot container carries the count and title that selectAgain
	 * reads back.
	 */
	private View initContain(int count, final String title) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.item_publish_group, null);

		// 索引要从0开始
		final ViewGroup vg = (ViewGroup) view.findViewById(R.id.contain_add);
		vg.setTag(R.id.tag_count, count);
		vg.setTag(R.id.tag_title, title);
		for (int i = 0; i < vg.getChildCount(); i++) {
			final ImageView child = (ImageView) vg.getChildAt(i);
			child.setTag(R.id.tag_index, i);

			Utils.setGone(child, i >= count);

			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (int) v.getTag(R.id.tag_index);
					// The picker label uses a 1-based number, so slot 0 shows as "(1)".
					viewItemsSelectActivity(v, title, index);
					return;
				}
			});

			child.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Opens the detail view only for a slot with a resolvable item; otherwise it
					// returns false and leaves the long click unconsumed.
					boolean result = false;
					AbsPerson item = getItem(v);
					if (item != null) {
						item.viewDetail(mThis);
						result = true;
					}
					return result;
				}
			});

			showAvatar(child);
		}

		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtTitle.setText(title);

		EditText editDes = (EditText) view.findViewById(R.id.txt_des);

		View btnSelect = view.findViewById(R.id.btn_select);
		// The GroupInfo constructor reads mInputToSelectMap, so that map must already be set here.
		GroupInfo groupInfo = new GroupInfo(title, vg, editDes, btnSelect);
		mGroupInfos.add(groupInfo);
		setOnFocusChangeListener(editDes);
		return view;
	}

	public View.OnFocusChangeListener mOnFocusChangeListener;

	private void setOnFocusChangeListener(EditText text) {
		if (mOnFocusChangeListener != null)
			text.setOnFocusChangeListener(mOnFocusChangeListener);
	}

	/**
	 * A slot with no resolvable item shows the placeholder drawable.
	 */
	private void showAvatar(ImageView child) {
		AbsPerson item = getItem(child);
		if (item != null)
			child.setImageBitmap(item.getAvatar(mThis));
		else
			child.setImageResource(R.drawable.ic_null);
	}

	private void refreshAvatar() {
		for (GroupInfo info : mGroupInfos) {
			for (int i = 0; i < info.mVG.getChildCount(); i++) {
				ImageView view = (ImageView) info.mVG.getChildAt(i);
				showAvatar(view);
			}
		}
	}

	/**
	 * The slot the latest picker was opened for; onActivityResult writes the returned key into it.
	 */
	private View mCurrentSeleteView;

	/**
	 * The tag may hold any object, so its toString is used as the key.
	 */
	public String getKey(View view) {
		Object obj = view.getTag(R.id.tag_key);
		return obj != null ? obj.toString() : null;
	}

	public AbsPerson getItem(View view) {
		AbsPerson result = null;
		String key = getKey(view);
		if (key != null)
			result = mDataMgr.getByKey(key);
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result carrying data writes its "key" extra into the last opened slot and then
		// chains to the next empty slot. getJson runs here only to rebuild the error list for the
		// new state.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				if (mCurrentSeleteView != null) {
					String key = data.getStringExtra("key");
					mCurrentSeleteView.setTag(R.id.tag_key, key);
					refreshAvatar();
					selectAgain();
					try {
						// 检查下是否有错误
						getJson();
						mErrorMgr.show();
					} catch (Exception e) {
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the picker for the next slot when it is within the count and has no key. With a count
	 * of 3, a pick in slot 1 opens slot 2 if it is empty, and a pick in slot 2 stops because 3 is
	 * not below 3.
	 */
	private void selectAgain() {
		// 选择完之后的逻辑
		View view = mCurrentSeleteView;
		if (view != null) {
			ViewGroup vg = (ViewGroup) view.getParent();

			int maxCount = (int) vg.getTag(R.id.tag_count);
			String title = (String) vg.getTag(R.id.tag_title);
			int index = (int) mCurrentSeleteView.getTag(R.id.tag_index);
			index += 1;
			if (index < maxCount) {
				view = vg.getChildAt(index);
				if (getKey(view) == null) {
					viewItemsSelectActivity(view, title, index);
				}
			}
		}
	}

	private void viewItemsSelectActivity(final View view, final String title, final int index) {
		ItemSelectActivity.view(mThis, mDataMgr, title + " (" + (index + 1) + ")");
		mCurrentSeleteView = view;
	}

	public JSONObject getJson() throws JSONException {
		return getJson(true);
	}

	public boolean isError() {
		return mErrorMgr.isError(false);
	}

	public void showError() {
		mErrorMgr.show();
	}

	/**
	 * Resets the error list first, so it reflects only this call, and checks the title before the
	 * groups. With encodeKey set, each item key goes through ItemPublishActivity.encodeKey.
	 */
	public JSONObject getJson(boolean encodeKey) throws JSONException {
		mErrorMgr.reset();

		JSONObject jsonObject = new JSONObject();
		mErrorMgr.check("标题", mEidtTitle.getContent());
		jsonObject.put("title", mEidtTitle.getContent());

		JSONArray jBlocks = new JSONArray();
		jsonObject.put("blocks", jBlocks);
		for (GroupInfo info : mGroupInfos) {
			jBlocks.put(getJson(info, encodeKey));
		}

		return jsonObject;
	}

	/**
	 * Hidden slots are skipped. "des" is written only when a description exists, and "items" only
	 * when at least one visible slot has a key.
	 */
	private JSONObject getJson(GroupInfo info, boolean encodeKey) throws JSONException {
		JSONObject result = new JSONObject();
		result.put("name", info.mTitle);
		if (Utils.exist(info.getDes()))
			result.put("des", info.getDes());
		JSONArray jArray = new JSONArray();
		for (int i = 0; i < info.mVG.getChildCount(); i++) {
			View childView = info.mVG.getChildAt(i);
			if (childView.getVisibility() != View.VISIBLE)
				continue;

			String itemKey = getKey(childView);
			if (itemKey != null) {
				if (encodeKey)
					itemKey = ItemPublishActivity.encodeKey(itemKey);
				jArray.put(itemKey);
			} else {
				// 有未选择的项,记录该组未填写完善
				mErrorMgr.check(info.mTitle, null);
			}
		}

		// 如果有EditDes,那猜测需要编辑
		if (info.mEditDes.getTag() != null || isPlayerName(info.mTitle)) {
			// The description is required when initSelect tagged the field or the title passes
			// isPlayerName.
			mErrorMgr.check(info.mTitle, info.mEditDes.getText().toString());
		}

		if (jArray.length() > 0) {
			result.put("items", jArray);
		}

		return result;
	}

	/**
	 * Returns the items of the last built group, or an empty vector when there are no groups.
	 */
	public Vector<AbsPerson> getLastGroupItem() {
		Vector<AbsPerson> result = new Vector<>();
		int size = mGroupInfos.size();
		if (size != 0) {
			GroupInfo group = mGroupInfos.get(size - 1);
			result = group.getItems();
		}
		return result;
	}

	/**
	 * Keys are left unencoded here; if building the JSON throws, the activity is given null
	 * instead.
	 */
	public void viewPublishActivity(AbsPerson person, Handler handler) {
		JSONObject jobj = null;
		try {
			jobj = getJson(false);
		} catch (Exception e) {
		}

		String json = null;
		if (jobj != null)
			json = jobj.toString();

		ItemPublishActivity.view(getActivity(), mDataMgr, person, mGroupCount, mGroupTitles, handler, json);
	}

	public class ErrorMgr {
		private TextView txtDisplayError;

		/**
		 * The error text starts hidden until a check finds something.
		 */
		public ErrorMgr(TextView txt) {
			txtDisplayError = txt;
			txtDisplayError.setTextColor(getResources().getColor(R.color.txt_orange));
			Utils.setGone(txtDisplayError, true);
		}

		public void reset() {
			errorHint = "";
			show();
		}

		/**
		 * Appends the title plus a fixed suffix and a newline only when value is missing and the
		 * title is not already in the hint; calling check("A", "") twice adds one line. The match
		 * uses contains, so a title that appears inside an earlier line is not added.
		 */
		public void check(String title, String value) {
			if (!Utils.exist(value)) {
				if (!errorHint.contains(title)) {
					errorHint += title + "未填写完善\n";
				}
			}
			show();
		}

		/**
		 * The text is shown only when the hint is non-empty; otherwise it is hidden.
		 */
		public void show() {
			if (txtDisplayError != null) {
				if (isError()) {
					txtDisplayError.setText(errorHint);
					Utils.setGone(txtDisplayError, false);
				} else {
					Utils.setGone(txtDisplayError, true);
				}
			} else {
				Utils.setGone(txtDisplayError, true);
			}
		}

		String errorHint = "";

		/**
		 * The result depends only on the hint; the toast, when asked for, shows the hint even if
		 * it is empty.
		 */
		public boolean isError(boolean toast) {
			boolean result = Utils.exist(errorHint);
			if (toast)
				Utils.ToastShow(getActivity(), errorHint);
			return result;
		}

		public boolean isError() {
			return isError(false);
		}
	}

	private ErrorMgr mErrorMgr;

}
