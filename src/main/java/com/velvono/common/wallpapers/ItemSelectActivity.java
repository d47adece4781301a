/*
 * Shows a grid of items taken from a source handed over through a static field, lets the user
 * narrow it with filter buttons or a search box, and returns the tapped item's key to the caller.
 * A static view() call stores the source and starts the screen for a result. onCreate closes at
 * once when no source is present, and otherwise builds the search box and the filter buttons. The
 * filter buttons and the search box both feed showItems, which builds the grid once and on every
 * call refills the adapter from getSelectable().
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.abs.data.AbsPersonAdapter;
import com.velvono.common.R;
import com.velvono.common.ui.SearchFeature;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public class ItemSelectActivity extends AbsActivity {

	private GridView mGrid;
	private AbsPersonAdapter mAdapter;
	/**
	 * Static so the launcher can hand the item source over without putting it in the Intent; every
	 * launch replaces the previous list. After a process restart it is null and the screen closes.
	 */
	private static AbsPersonMgr mItemsToSelect;
	private ViewGroup mContainSelectedItems;
	private int mSelectCount;

	private int mAdapterLayoutID = -1;

	public static void view(Activity act, AbsPersonMgr items) {
		view(act, items, 0);
	}

	public static void view(Activity act, AbsPersonMgr items, String title) {
		view(act, items, title, 0, 0);
	}

	public static void view(Activity act, AbsPersonMgr items, int requestCode) {
		view(act, items, null, requestCode, 0);
	}

	/**
	 * The title is added only when Utils.exist accepts it, and layoutID only when it is positive,
	 * so the hasExtra checks in onCreate fall back to a hidden title and the adapter's own layout.
	 */
	public static void view(Activity act, AbsPersonMgr items, String title, int requestCode, int layoutID) {
		mItemsToSelect = items;
		Intent intent = new Intent(act, ItemSelectActivity.class);
		if (Utils.exist(title)) {
			intent.putExtra("title", title);
		}
		if (layoutID > 0) {
			intent.putExtra("layout_id", layoutID);
		}
		act.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_select_activity);
		if (mItemsToSelect == null) {
			finish();
			return;
		}

		// search
		final SearchFeature mSearchHero = new SearchFeature(mThis, "请输入关键字搜索", "搜索", R.id.contain_search, 0);
		mSearchHero.showNoKeyboard();

		// 监听是否有搜索操作
		mSearchHero.setOnTextChange(new Runnable() {
			@Override
			public void run() {
				showItems(mSearchHero.getContent(), true);
			}
		});

		mContainSelectedItems = (ViewGroup) findViewById(R.id.contain_add);
		mSelectCount = this.getIntent().getIntExtra("selectCount", 0);
		TextView txtTitle = (TextView) this.findViewById(R.id.txt_select_title);

		// 显示自定义的标题
		if (getIntent().hasExtra("title")) {
			String title = getIntent().getStringExtra("title");
			txtTitle.setText(title);
			Utils.setGone(txtTitle, false);
		} else {
			Utils.setGone(txtTitle, true);
		}

		if (getIntent().hasExtra("layout_id")) {
			mAdapterLayoutID = getIntent().getIntExtra("layout_id", -1);
		}

		// The filter keys decide both the bottom buttons and the starting list: keys {"A","B"}
		// open on the items matching "A", while null or empty keys hide the buttons and show every
		// selectable item.
		String[] filters = mItemsToSelect.getKeysToFilter();
		initGroupBtn(filters, (ViewGroup) this.findViewById(R.id.contain_bottom_btns));

		if (filters != null && filters.length > 0) {
			showItems(filters[0], false);
		} else {
			showItems("", false);
		}

		// 不要pop广告
		this.needAd = false;

		// 把Key_word的焦点拿开,防止一直出键盘
		this.findViewById(R.id.txt_hint).requestFocus();
	}

	public static class Hold {
		public ImageView icon;
		public ImageView iconProp;
		public TextView lable;
		public ViewGroup viewGroup;
		public View btnShare;
		public View btnDelete;
		public TextView txtComment;
	}

	/**
	 * Binds one key to each child button by position and hides the rest; with 2 keys and 4
	 * children, children 0 and 1 show and children 2 and 3 are hidden. Every child of btns must be
	 * a TextView or the cast fails.
	 */
	private void initGroupBtn(final String[] keys, final ViewGroup btns) {
		if (keys == null || keys.length == 0) {
			Utils.setGone(btns, true);
		} else {
			Utils.setGone(btns, false);
			// One listener serves all buttons: it re-enables every sibling, disables the pressed
			// button so it reads as selected, and reloads the items by the key stored in that
			// button's tag.
			final View.OnClickListener oc = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enableGroupBtn((ViewGroup) v.getParent());
					v.setEnabled(false);
					Object obj = v.getTag();
					String s = obj == null ? "" : String.valueOf(obj);
					showItems(s, false);
				}
			};

			for (int i = 0; i < btns.getChildCount(); i++) {
				TextView tv = (TextView) btns.getChildAt(i);
				if (i >= keys.length) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.VISIBLE);
					final String key = keys[i];
					// A tag is set only after a listener is attached, so a non-null tag marks a
					// button that is already wired and keeps it to one listener on a repeat call.
					if (tv.getTag() == null) {
						tv.setOnClickListener(oc);
					}
					tv.setText(key);
					tv.setTag(key);
				}
			}

			btns.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 重置所有按钮
	 */
	protected void enableGroupBtn(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			vg.getChildAt(i).setEnabled(true);
		}
	}

	/**
	 * @param filter 按关键词过滤
	 * @param isSearch 如果isSearch就按Name来搜索，否则按Key_word
	 */
	private void showItems(String filter, boolean isSearch) {
		// The grid, the adapter and the click handlers are made on the first call only, so
		// mAdapterLayoutID must be set before that call to take effect.
		if (mGrid == null) {
			mGrid = (GridView) this.findViewById(R.id.grid_items);
			mAdapter = new AbsPersonAdapter(mThis);

			// 自定义布局
			if (mAdapterLayoutID > 0) {
				mAdapter.setLayoutID(mAdapterLayoutID);
			}

			mGrid.setAdapter(mAdapter);

			mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AbsPerson item = (AbsPerson) mAdapter.getItem(position);
					Intent data = new Intent();
					// The caller reads the chosen item's mKey from the "key" extra.
					data.putExtra("key", item.mKey);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			});

			mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					AbsPerson item = (AbsPerson) mAdapter.getItem(position);
					item.viewDetail(mThis);
					return true;
				}
			});
		}
		mAdapter.removeAll();

		// 增加所有选项
		if (Utils.exist(filter)) {
			// The two tests exclude each other by isSearch, so each item is added at most once.
			// Search is a case-sensitive substring test on the shown name: the filter "an" keeps
			// "Ivan" but not "Anna".
			Vector<AbsPerson> items = new Vector<AbsPerson>();
			for (AbsPerson p : mItemsToSelect.getSelectable()) {
				if (isSearch && p.getShowName().toString().contains(filter)) {
					items.add(p);
				}
				if (!isSearch && p.isMatch(filter)) {
					items.add(p);
				}
			}
			mAdapter.addItems(items);
		} else {
			mAdapter.addItems(mItemsToSelect.getSelectable());
		}

		mAdapter.notifyDataSetChanged();
	}

}
