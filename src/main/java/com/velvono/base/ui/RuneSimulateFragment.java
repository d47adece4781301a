/*
 * Lets the user build a rune page as colour grids of ten slots, shows the combined stats, and
 * saves, restores or publishes the page as JSON. reload parses a saved page into rune copies. init
 * then builds one GridMgr per child grid, and each GridMgr spreads those copies into its slots and
 * pads the rest with empty placeholders. show rebuilds the merged summary list and the stat texts.
 * Tapping a slot opens a picker under REQUEST_RUNE; onActivityResult asks whether to replace that
 * slot or the whole grid, and GridMgr.replace applies the choice, saves and calls show again.
 */
package com.velvono.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.abs.data.AbsPersonAdapter;
import com.velvono.abs.data.PropMgr;
import com.velvono.base.fragment.BaseSimulateFragment;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.common.wallpapers.ItemPublishActivity;
import com.velvono.common.wallpapers.ItemSelectActivity;
import com.velvono.mobilelegends.R;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Rune;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuneSimulateFragment extends BaseSimulateFragment implements View.OnClickListener {
	/**
	 * Slots per grid; with three grids a full page has 30 runes, the count onSocailShare requires.
	 */
	private static final int RUNE_COUNT = 10;

	Vector<GridMgr> mGridMgrs = new Vector<RuneSimulateFragment.GridMgr>();
	/**
	 * The i-th child grid gets the i-th colour as its filter, so the grids in the layout must
	 * follow this order.
	 */
	String[] mRuneColor = { "红色", "蓝色", "绿色" };

	// 记录当前符文页中的有效符文数量，为30时符文填充完毕，可以发布当前符文页
	private int mDisplayRuneCount = 0;

	/**
	 * Request code for the rune picker, matched again in onActivityResult.
	 */
	private int REQUEST_RUNE = 5056;
	private AbsPersonAdapter mSelectedAdapter;

	// 记录点击的符文表
	public GridMgr mGridMgrClicked;

	private TextView mTextAdven;
	private TextView mTextCommon;
	private TextView mAddDes;

	private DataParse.RuneMgr mRuneMgr;

	private String strCommon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rune_simulate_activity, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Set first because createByKey and GridMgr's listeners read mRuneMgr.
		mRuneMgr = (DataParse.RuneMgr) DataParse.instance(mThis).mRuneMgr;
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onSocailShare() {
		// Publishing needs every slot in all three grids filled, as counted by showMergedProp.
		if (mDisplayRuneCount != 30) {
			Utils.ToastShow(mThis, "符文未选全");
		} else if (mPerson != null) {
			// 如果为30
			ItemPublishActivity.view(mThis, mRuneMgr, mPerson, new int[] { RUNE_COUNT, RUNE_COUNT, RUNE_COUNT },
					mRuneColor, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// Runs when the publish screen sends its message; viewTopic is empty
							// here, so subclasses decide what happens.
							viewTopic();
						}
					}, getPublishJson().toString());
		}
	}

	@Override
	public void viewTopic() {
		// default 空实现
	}

	protected void initViews() {
		super.initViews();
		mTextCommon = (TextView) getView().findViewById(com.velvono.common.R.id.txt_common);
		mTextAdven = (TextView) getView().findViewById(com.velvono.common.R.id.txt_adven);

		// button
		mAddDes = (TextView) getView().findViewById(com.velvono.common.R.id.btn_add_des);
		mAddDes.setOnClickListener(this);
	}

	@Override
	protected String getSimulateKey() {
		return "runes";
	}

	@Override
	protected String getSimulateName() {
		return "符文页";
	}

	protected String getAppHint() {
		return "王者助手控";
	}

	private void init(Vector<Rune> runesALL) {
		ViewGroup vg = (ViewGroup) getView().findViewById(com.velvono.common.R.id.contain_grid_view);
		int n = vg.getChildCount();
		for (int i = 0; i < n; i++) {
			GridView grid = (GridView) vg.getChildAt(i);
			// Each grid builds its own rune copies from the same list and keeps only the runes
			// that match its colour.
			mGridMgrs.add(new GridMgr(grid, mRuneColor[i], runesALL));
		}
		// 显示
		show();
	}

	// public interfaces
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == com.velvono.common.R.id.btn_add_des) {
			GridSelectActivity.showInput(mThis, new GridSelectActivity.onDoneListener() {
				@Override
				public void onDone(String value, int index) {
					// Empty input is ignored, so the current description and the saved page stay
					// as they are.
					if (Utils.exist(value)) {
						mAddDes.setText(value);
						// 保存
						save();
					}
				}
			}, "符文页描述", "", "");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_RUNE && data != null) {
			// 符文选择
			String key = data.getStringExtra("key");
			// The selected catalogue rune; replace copies its data into slots instead of sharing
			// the object.
			final Rune rune = getByKey(key);
			GridSelectActivity.showSelect(mThis, new GridSelectActivity.onDoneListener() {
				@Override
				public void onDone(String value, int index) {
					// A negative index leaves the grid unchanged. mGridMgrClicked was set by the
					// grid's click listener before the picker opened.
					if (index >= 0) {
						// 如果index==1 全部替换；否则只替换备选
						mGridMgrClicked.replace(rune, index == 1);
					}
				}
			}, new String[] { "替换当前", "替换全部" });
		}
	}

	private void show() {
		// 显示选中符文
		showGridSelected();
		// 显示合并的最终属性
		showMergedProp();
	}

	/**
	 * Recomputes everything from the current slots, so it must run again after any slot changes.
	 * It also resets mDisplayRuneCount and refreshes strCommon, which getPublishJson reads.
	 */
	private void showMergedProp() {
		PropMgr commonMgr = new PropMgr();
		PropMgr advenMgr = new PropMgr();
		mDisplayRuneCount = 0;

		for (GridMgr mgr : mGridMgrs) {
			Vector<Rune> runes = mgr.getRunes();
			for (Rune r : runes) {
				if (r.mPropComonMgr != null) {
					commonMgr.add(r.mPropComonMgr.mProps);
					advenMgr.add(r.mPropAdvenMgr.mProps);
				}
				if (!r.isEmpty()) {
					// 有效符文的统计
					mDisplayRuneCount++;
				}
			}
		}

		// 显示冒险得
		mTextAdven.setText(Html.fromHtml(StyleUtil.getColorFont("冒险专属<br>", false) + advenMgr.getMergedContent()));

		// 显示公共得
		String priceRate = DataParse.instance(mThis).getPropPriceMgr()
				.getContent(commonMgr.getMergedPorps(false), 0, false);
		strCommon = StyleUtil.getColorFont("通用属性<br>", false) + priceRate;
		mTextCommon.setText(Html.fromHtml(strCommon));
	}

	/**
	 * The description is reset before parsing so that a "des" in the JSON, which
	 * getMergedSelecedRunes writes to the button, takes precedence.
	 */
	protected void reload(String json) {
		mGridMgrs.removeAllElements();
		mAddDes.setText("符文页描述(未添加)");
		init(getMergedSelecedRunes(json));
	}

	private String getDes() {
		return mAddDes.getText().toString();
	}

	private void showGridSelected() {
		// The adapter is created only once; later calls only refill it.
		if (mSelectedAdapter == null) {
			GridView gridView = (GridView) getView().findViewById(com.velvono.common.R.id.grid_selected);
			mSelectedAdapter = new AbsPersonAdapter(mThis);
			gridView.setAdapter(mSelectedAdapter);

			// 设置距离
			int width = (int) ((Utils.GetDisplayRectMinSide(mThis) * 0.9) / 4);
			gridView.setColumnWidth(width);
			mSelectedAdapter.setLayoutID(R.layout.rune_label_mini);
		}

		mSelectedAdapter.removeAll();
		// Built by a round trip through getSelectedJson, so each grid contributes one entry per
		// distinct key, with its count.
		Vector<Rune> runes = getMergedSelecedRunes();
		for (Rune rune : runes) {
			// The count suffix appears only above one, for example a count of 4 gives the name
			// followed by "x4".
			String name = rune.mName + (rune.mCount <= 1 ? "" : ("x" + rune.mCount));
			rune.mSelfDefineName = StyleUtil.getColorFont(name, true) + "<br>" + rune.mPropComonMgr.getContent()
					+ "<br>"
					+ DataParse.instance(mThis).getPropPriceMgr().getContent(rune.mPropComonMgr.getMergedPorps(), 0,
							true);
		}
		mSelectedAdapter.addItems(runes);
		mSelectedAdapter.notifyDataSetChanged();
	}

	/**
	 * <pre>
	 * {"name":"电光主城符文页","des":"电光主城","runes":[{"blue-pilian":4,"red-lingjing":2,"red-gongshou":1,"blue-canzhao":1,"red-jingying":2},
	 * {"blue-pilian":4,"red-lingjing":1,"blue-canzhao":4,"red-gongshou":1},
	 * {"red-gongshou":4,"red-lingjing":5},
	 * {"green-yaoling":9,"green-jianjue":1}]}
	 * </pre>
	 * 
	 * @return
	 */
	public JSONObject getSelectedJson() {
		JSONObject result = new JSONObject();
		JSONArray selects = new JSONArray();
		try {
			// One object per grid, in grid order, each mapping a rune key to the number of its
			// slots.
			for (GridMgr mgr : mGridMgrs) {
				selects.put(mgr.getRunesMerged());
			}
			result.put("runes", selects);
			result.put("name", getSaveKey());
			result.put("des", getDes());
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected String getTitle(String jsonItem) {
		// Pulls the "des" value out by text search rather than by parsing the JSON.
		return Utils.getSubString(jsonItem, "\"des\":\"", "\"", false);
	}

	/**
	 * 根据json获取合并后的待选符文
	 * 
	 * @return
	 */
	public Vector<Rune> getMergedSelecedRunes() {
		return getMergedSelecedRunes(getSelectedJson());
	}

	public Vector<Rune> getMergedSelecedRunes(String json) {
		// Input that is empty or fails to parse yields an empty list, so reload then shows grids
		// of empty placeholders.
		if (Utils.exist(json)) {
			try {
				return getMergedSelecedRunes(new JSONObject(json));
			} catch (Exception e) {
			}
		}
		return new Vector<Rune>();
	}

	/**
	 * Besides building the list, this also writes a "des" it finds into the description button.
	 * Keys with no catalogue rune are dropped, and each kept rune is a fresh copy that carries its
	 * count in mCount.
	 */
	public Vector<Rune> getMergedSelecedRunes(JSONObject selectedJson) {
		Vector<Rune> result = new Vector<Rune>();
		if (selectedJson != null && selectedJson.has("runes")) {
			if (selectedJson.has("des")) {
				// 描述
				mAddDes.setText(selectedJson.optString("des", "符文页描述(未添加)"));
			}
			JSONArray runesJson = selectedJson.optJSONArray("runes");
			for (int i = 0; i < runesJson.length(); i++) {
				JSONObject runeJson = runesJson.optJSONObject(i);
				JSONArray names = runeJson.names();
				if (names != null) {
					int n = names.length();
					for (int j = 0; j < n; j++) {
						String key = names.optString(j);
						int count = runeJson.optInt(key);
						Rune rune = createByKey(key);
						if (rune != null) {
							rune.mCount = count;
							result.add(rune);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 创建
	 * 
	 * @param key
	 * @param filter
	 * @return
	 */
	private Rune createRune(String key, String filter) {
		// Falls back to an empty placeholder for this grid's colour when the key is not in the
		// catalogue.
		Rune result = createByKey(key);
		if (result == null) {
			result = createEmptyRune(filter);
		}
		return result;
	}

	/**
	 * 如果不匹配则返回空
	 * 
	 * @param key
	 * @return
	 */
	private Rune createByKey(String key) {
		Rune result = null;
		Rune rune = getByKey(key);
		if (rune != null) {
			// A fresh copy, so later edits to a slot never change the shared entry in mRuneMgr.
			result = new Rune(new JSONObject());
			result.copy(rune);
		}
		return result;
	}

	/**
	 * 如果不匹配则返回空
	 * 
	 * @param key
	 * @return
	 */
	private Rune getByKey(String key) {
		return (Rune) mRuneMgr.getByKey(key);
	}

	private Rune createEmptyRune(String filter) {
		Rune rune = new Rune(new JSONObject());
		// A placeholder's key is the colour in English, for example "蓝色" becomes "blue", so it can
		// still be matched against the grid's filter.
		rune.mKey = filter.replace("红色", "red").replace("蓝色", "blue").replace("绿色", "green");
		return rune;
	}

	public JSONObject getPublishJson() {
		JSONObject jsonResult = new JSONObject();
		JSONArray blocks = new JSONArray();
		String[] blockTitles = { "印记", "符印", "雕文", "精华" };
		try {
			// Block titles follow grid order, so block i takes blockTitles[i].
			for (int i = 0; i < mGridMgrs.size(); i++) {
				JSONArray items = new JSONArray();
				GridMgr mgr = mGridMgrs.get(i);

				JSONObject blockitem = new JSONObject();
				blockitem.put("name", blockTitles[i]);
				// 描述
				String des = mgr.getRunesMergedDes();
				// The green grid's block also carries the merged common stats, which come from the
				// last showMergedProp run.
				if (mgr.mFilter.equals("绿色")) {
					// 额外补充关键显示
					des += "<br>" + strCommon;
				}
				blockitem.put("des", des);

				Vector<Rune> runes = mgr.getRunes();
				for (Rune rune : runes) {
					// Items list one key per filled slot, so a rune used four times appears four
					// times.
					if (!rune.isEmpty()) {
						items.put(rune.mKey);
					}
				}

				blockitem.put("items", items);
				blocks.put(blockitem);
			}
			jsonResult.put("title", getDes());
			jsonResult.put("blocks", blocks);
		} catch (Exception e) {
		}
		return jsonResult;
	}

	/**
	 * Owns one colour grid: an adapter that holds exactly RUNE_COUNT rune objects, filled or
	 * empty, and the click flow that picks a replacement for one of them.
	 */
	public class GridMgr {
		public AbsPersonAdapter mAdapter;
		public GridView mGrid;

		public GridMgr(GridView grid, String filter, Vector runes) {
			mFilter = filter;
			mGrid = grid;
			mAdapter = new AbsPersonAdapter(mThis);
			mAdapter.setLayoutID(R.layout.rune_item_mini);
			mGrid.setAdapter(mAdapter);

			addRunes(runes);

			// 响应
			mGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// 选中某个道具时的响应
					Rune rune = (Rune) mAdapter.getItem(position);
					Utils.ToastShow(mThis, rune.mName);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Limits the picker to this grid's colour before opening it, and records which
					// grid and slot were tapped so the result can be applied there.
					mRuneMgr.setFilter(mFilter);
					mRuneMgr.setSelectable(mRuneMgr.getAllByFilter());

					ItemSelectActivity
							.view(mThis, mRuneMgr, null, REQUEST_RUNE, com.velvono.mobilelegends.R.layout.rune_item);
					mGridMgrClicked = GridMgr.this;
					mRuneClicked = (Rune) mAdapter.getItem(position);
				}
			});
		}

		/**
		 * 增加
		 * 
		 * @param runes
		 */
		public void addRunes(Vector<Rune> runes) {
			for (Rune rune : runes) {
				int count = rune.mCount;
				for (int i = 0; i < count; i++) {
					// Each rune's mCount is spread into that many slots, for example counts 4 and
					// 1 fill 5 slots. Slots stop at RUNE_COUNT, and runes that isMatch rejects for
					// this colour are skipped.
					if (mAdapter.getCount() < RUNE_COUNT && rune.isMatch(mFilter)) {
						mAdapter.addItem(createRune(rune.mKey, mFilter));
					}
				}
			}

			// 末尾添加空元素
			while (mAdapter.getCount() < RUNE_COUNT) {
				mAdapter.addItem(createEmptyRune(mFilter));
			}
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * 记录点击的符文
		 */
		private Rune mRuneClicked;
		/**
		 * The colour name this grid was built with; it is used for picker filtering, placeholder
		 * keys and the green-block check in getPublishJson.
		 */
		private String mFilter;

		public void replace(Rune runeSelected, boolean all) {
			if (all) {
				// 全部替换
				Vector<Rune> runes = getRunes();
				for (Rune rune : runes) {
					// Copies into every slot, placeholders included, so a full replace fills the
					// whole grid.
					rune.copy(runeSelected);
				}
			} else {
				// 只替换选择的符文
				mRuneClicked.copy(runeSelected);
			}
			// 通知更新
			mAdapter.notifyDataSetChanged();
			// 保存
			save();
			// 重新显示
			show();
		}

		public Vector<Rune> getRunes() {
			return mAdapter.getContents();
		}

		public JSONObject getRunesMerged() {
			JSONObject runesMerged = new JSONObject();
			Vector<Rune> runes = mAdapter.getContents();
			for (Rune rune : runes) {
				// Placeholders are skipped; for example slots A, A, B and one empty give
				// {"A":2,"B":1}.
				if (!rune.isEmpty()) {
					int count = 1;
					if (runesMerged.has(rune.mKey)) {
						count = runesMerged.optInt(rune.mKey) + 1;
					}
					try {
						runesMerged.put(rune.mKey, count);
					} catch (Exception e) {
					}
				}
			}
			return runesMerged;
		}

		public String getRunesMergedDes() {
			String result = "";
			JSONObject json = getRunesMerged();
			JSONArray names = json.names();
			for (int i = 0; i < names.length(); i++) {
				String name = names.optString(i);
				// Every merged key must resolve in mRuneMgr, since the looked-up rune is
				// used directly.
				result += ((i == 0 ? "" : "<br>") + mRuneMgr.getByKey(name).mName + "x" + json
						.optString(name));
			}
			return result;
		}
	}
}
