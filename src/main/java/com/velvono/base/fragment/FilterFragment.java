/*
 * Base for fragments that show a filterable grid of entries with a top panel of buttons. The panel
 * has function buttons (search, quick links, day mode) and then one button per load filter.
 * Tapping a filter stores it in mSelectedFilter and calls showDatas. showDatas runs the subclass's
 * loadData on a MultiTaskMng task and then fills the grid on the UI thread, where each group
 * heading is built from a group key and the selected filter. Subclasses set the key arrays and
 * layout fields in their constructors, before onActivityCreated reads them.
 */
package com.velvono.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsAdapter;
import com.velvono.abs.AbsFragment;
import com.velvono.abs.AbsPerson;
import com.velvono.base.ui.EditTextAutoHide;
import com.velvono.common.R;
import com.velvono.common.ui.GridViewGroup;
import com.velvono.common.utils.MultiTaskMng;
import com.velvono.common.utils.RunnableBundle;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public abstract class FilterFragment extends AbsFragment {
	public static final String TAG = "FilterFragment";
	protected EditTextAutoHide editSearch;
	private ViewGroup containQuickLinks, containQuickLinksWrap;
	private TextView txtHead;
	private View mLoadingView;
	private ViewGroup containHeadAD;
	private ViewGroup containHead;
	/**
	 * Used for logging and as the MultiTaskMng task identity in showDatas, so all instances of one
	 * subclass share the same key.
	 */
	public String getClassKey() {
		return this.getClass().getSimpleName();
	}

	public void setSearchHint(String hint) {
		mSearchHint = hint;
	}

	public void setSelectedFilter(String filter) {
		mSelectedFilter = filter;
	}

	/**
	 * 加载数据列表
	 */
	protected String[] mLoadFilterKeys = null;

	/**
	 * 分组的数据列表
	 */
	protected String[] mGroupFilterKeys = null;

	/**
	 * 分组的数据列表命名
	 */
	abstract protected String getTitle(String tag, String filterKey);

	/**
	 * 顶部模块快速切换，按钮的标题列表
	 */
	protected String[] mQuickLinkKeys = null;
	/**
	 * 分组图片的ID
	 */
	protected int[] mGroupIconIds = null;
	/**
	 * 数据列表每项的布局ID
	 */
	protected int mGridItemLyoutID = 0;
	/**
	 * 数据列表的列数
	 */
	protected int mGridColumCount = 4;
	/**
	 * 设置搜索框的提示，对应也是是否有该功能
	 */
	protected String mSearchHint = "搜索";
	/**
	 * The current filter; getView compares it to grey out the matching button, and group headings
	 * are built from it. Empty means nothing chosen yet.
	 */
	protected String mSelectedFilter = "";
	/**
	 * 是否立即加载数据
	 */
	protected boolean mLoadDataOnCreate = true;
	/**
	 * 是否添加日间夜间模式切换按钮
	 */
	protected boolean mEnableDayMode = false;

	/**
	 * 是否开启搜索功能
	 */
	protected boolean mEnableSearch = true;
	private ImageView switchDayMode;
	private View mBtnSearch;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.filter_fragment, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// With no filter set from outside, the first load key becomes the default; for
		// HeroFragment that is "All".
		if (!Utils.exist(mSelectedFilter)) {
			mSelectedFilter = mLoadFilterKeys == null ? "" : mLoadFilterKeys[0];
		}
		if (mLoadDataOnCreate) {
			Log.i(TAG,"showDatas onActivityCreated "+getClassKey());
			showDatas(mSelectedFilter);
		}
	}

	protected void initSearch() {
		initSearch(new RunnableBundle() {
			@Override
			public void run(Bundle args) {
				String searchText = args.getString("search");
				showDatas(AbsPerson.FilterBySearch(searchText));
			}
		}, null);
	}

	protected void initSearch(RunnableBundle searchChange,
			RunnableBundle searchDone) {
		if (Utils.exist(mSearchHint)) {
			editSearch.setHint(mSearchHint);
		}
		// mBtnSearch has to be assigned first; FilterAdapter.getView does this right before
		// calling initSearch.
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FilterFragment.this.editSearch.show();
			}
		});
		editSearch.setOnSearchChange(searchChange);
		editSearch.setOnSearchDone(searchDone);
	}

	private View find(int resourceId) {
		return getView().findViewById(resourceId);
	}

	@Override
	protected void initViews() {
		editSearch = (EditTextAutoHide) find(R.id.search);
		containQuickLinksWrap = (ViewGroup) find(R.id.quick_links_wraps);
		mLoadingView = find(R.id.view_loading);
		containQuickLinks = (ViewGroup) find(R.id.contain_quick_links);
		initPanel();
		initDataList();

		// 初始化按钮
		initQuickLink();

		// 搜索框
		Utils.setGone(containQuickLinksWrap, mSearchHint == null);

		if (!Utils.exist(mSelectedFilter)) {
			mSelectedFilter = mLoadFilterKeys == null ? "" : mLoadFilterKeys[0];
		}
	}

	protected void initPanel() {
		// Clears the wrap first, so calling this again replaces the panel, whereas addPanel
		// appends another one.
		containQuickLinksWrap.removeAllViews();
		containQuickLinksWrap.addView(getPanelView());
	}

	protected void addPanel() {
		containQuickLinksWrap.addView(getPanelView());
	}

	private void initDaymode() {
		// Does nothing unless mEnableDayMode is set; the icon follows the stored background index,
		// with 0 showing the day image.
		if (mEnableDayMode) {
			Utils.setGone(switchDayMode, false);
			final AbsActivity.BackgroundChangeMgr mgr = new AbsActivity.BackgroundChangeMgr(
					getActivity());
			switchDayMode
					.setImageResource(mgr.getBgIndex() == 0 ? R.drawable.daymode_popover
							: R.drawable.daymode_popover_night);
			switchDayMode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Flips the stored index between 0 and 1, reapplies the background, then picks
					// the icon from the new index.
					AbsActivity.BackgroundChangeMgr.seBgIndex(getActivity()
							.getBaseContext(), mgr.getBgIndex() == 1 ? 0 : 1);
					mgr.setBgByConfig();
					switchDayMode
							.setImageResource(mgr.getBgIndex() == 1 ? R.drawable.daymode_popover_night
									: R.drawable.daymode_popover);
				}
			});
		}
	}

	/**
	 * 只显示该数据的view，其他的要隐藏
	 * 
	 * @param dataViewId
	 * @return
	 */
	protected View findDataList(int dataViewId) {
		View dataList = find(dataViewId);
		ViewGroup parent = (ViewGroup) dataList.getParent();
		int chCount = parent.getChildCount();
		for (int i = 0; i < chCount; i++) {
			View viewAt = parent.getChildAt(i);
			// Every sibling in the same parent is hidden; the target itself is left as it is, not
			// forced visible.
			if (!viewAt.equals(dataList)) {
				Utils.setGone(viewAt, true);
			}
		}
		return dataList;
	}

	protected void initDataList() {
		GridViewGroup gridDatas = (GridViewGroup) findDataList(R.id.grid_group);
		// The grid is kept as the tag of editSearch and showDataInList reads it back from there,
		// so this must run before any data is shown.
		editSearch.setTag(gridDatas);
		gridDatas.setColumnCount(mGridColumCount);
		gridDatas.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the grid tries to hide the search box, and the listener returns
				// whatever hide reports.
				return editSearch.hide();
			}
		});

		gridDatas.addHeadView(getHeadView());
	}

	public View getHeadView() {
		containHead = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.filter_head, null);
		txtHead = (TextView) containHead.findViewById(R.id.txt_title);
		containHeadAD = (ViewGroup) containHead.findViewById(R.id.contain_ad);
		// The head starts hidden and appears only once addToHead, addHeadAD or setHeadText gives
		// it content.
		Utils.setGone(containHead, true);
		return containHead;
	}

	public void addToHead(View view, int index) {
		// Ignored until getHeadView has built the head.
		if (containHead != null) {
			Utils.setGone(containHead, false);
			containHead.addView(view, index);
		}
	}

	public void addHeadAD(View adView, int index) {
		// Only the first ad is accepted; later calls are ignored while the ad container already
		// has a child.
		if (containHeadAD != null && containHeadAD.getChildCount() == 0) {
			Utils.setGone(containHead, false);
			Utils.setGone(containHeadAD, false);
			Utils.setGone(txtHead, false);
			containHeadAD.addView(adView, index);
		}
	}

	public void setHeadText(String contentHtml) {
		// Empty text leaves the head untouched; otherwise the text view and its parent are made
		// visible.
		if (Utils.exist(contentHtml) && txtHead != null) {
			txtHead.setText(Html.fromHtml(contentHtml));
			Utils.setGone(txtHead, false);
			Utils.setParentVisibility(txtHead, View.VISIBLE);
		}
	}

	/**
	 * 展示所有数据
	 */
	protected void showDataInList(Vector persons) {
		((GridViewGroup) editSearch.getTag()).initView(persons,
				mGroupFilterKeys, getGroupFilterTitles(),
				mGroupIconIds, mGridItemLyoutID);
	}

	protected void initQuickLink() {
		if (mQuickLinkKeys != null && containQuickLinks != null) {
			containQuickLinks.removeAllViews();
			TextView tv;
			// Each label is also stored as the view's tag, which the click handler passes on to
			// onClickQuickLink.
			for (String label : mQuickLinkKeys) {
				tv = (TextView) LayoutInflater.from(getActivity()).inflate(
						R.layout.item_quick_link, null);
				tv.setText(Html.fromHtml(label));
				tv.setTag(label);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickQuickLink(v.getTag().toString());
					}
				});
				containQuickLinks.addView(tv);
				// The label's width wraps its text and its height matches the parent.
				Utils.setLinearLayoutParam(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
	}

	protected View getPanelView() {
		View panelView = LayoutInflater.from(getActivity()).inflate(
				R.layout.filter_panel, null);
		GridView gridFilters = (GridView) panelView
				.findViewById(R.id.grid_panel);
		// Function buttons are added first and the load filters after them; only the filters have
		// isFitler set to true.
		final FilterAdapter adapter = new FilterAdapter(getActivity());
		gridFilters.setAdapter(adapter);
		// 功能按钮部分
		if (mEnableSearch) {
			adapter.addItem(new FilterInfo("search", false));
		}
		if (mQuickLinkKeys != null) {
			for (String key : mQuickLinkKeys) {
				adapter.addItem(new FilterInfo(key, false));
			}
		}
		if (mEnableDayMode) {
			adapter.addItem(new FilterInfo("day", false));
		}
		// 默认筛选部分
		if (mLoadFilterKeys != null) {
			for (String label : mLoadFilterKeys) {
				adapter.addItem(new FilterInfo(label));
			}
		}
		adapter.notifyDataSetChanged();
		gridFilters.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				FilterInfo info = (FilterInfo) adapter.getItem(index);
				// Set for both kinds of button, so a function button also becomes the filter that
				// getView compares against.
				mSelectedFilter = info.filter;
				if (info.isFitler) {
					showDatas(info.filter);
					// Redraws the grid so getView disables the label of the newly selected filter.
					adapter.notifyDataSetChanged();
				} else {
					onClickQuickLink(info.filter);
				}
			}
		});
		return panelView;
	}

	protected void onClickQuickLink(String QuickLinkName) {
	}

	public void showDatas() {
		showDatas("");
	}

	protected void showDatas(final String filter) {
		mSelectedFilter = filter;
		Log.i(TAG, "showDatas "+getClassKey()+ filter);
		// The loading view shows at once, the data is loaded on a worker task named after
		// getClassKey, and the list is filled back on the UI thread.
		showLoading(true);
		MultiTaskMng.execute(new MultiTaskMng.IdentityTask(getClassKey()) {
			@Override
			public void run() {
				final Vector persons = loadData(StyleUtil.removeAllBlank(filter));
				runOnUi(new Runnable() {
					@Override
					public void run() {
						showDataInList(persons);
						showLoading(false);
					}
				});
			}
		});
	}

	protected Vector<AbsPerson> loadData(String filter) {
		// Subclasses override this; the default null is handed to showDataInList unchanged.
		return null;
	}

	protected void showLoading(boolean isShow) {
		Utils.showLoading(getView(), isShow);
	}

	protected View getLoadingView() {
		return mLoadingView;
	}

	protected void runOnUi(Runnable runnable) {
		// If the fragment is no longer attached, the runnable is dropped, so late results are not
		// shown and the loading view stays as it was.
		if (getActivity() != null) {
			getActivity().runOnUiThread(runnable);
		}
	}

	private String[] getGroupFilterTitles() {
		String[] titles = new String[mGroupFilterKeys.length];
		int len = mGroupFilterKeys.length;
		for (int i = 0; i < len; i++) {
			// Each group key gets a heading built with "全部" removed from the selected filter; key
			// "Fav" with filter "All" calls getTitle("Fav", "All").
			titles[i] = getTitle(mGroupFilterKeys[i],
					mSelectedFilter.replace("全部", ""));
		}
		return titles;
	}

	protected class FilterAdapter extends AbsAdapter {

		public FilterAdapter(Context context) {
			super(context);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_filter, null);
			}
			TextView tvLabel = (TextView) convertView.findViewById(R.id.txt);
			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img);
			FilterInfo item = (FilterInfo) getItem(position);
			boolean fillterSelected = item.filter.equals(mSelectedFilter);
			tvLabel.setEnabled(!fillterSelected);// 暂时作为文字变灰的标志位
			if (item.isFitler) {
				tvLabel.setText(Html.fromHtml(item.filter));
			} else {
				// Function labels containing "hot" get the orange style and show without that
				// marker, so "Newhot" displays as "New".
				if (item.filter.contains("hot")) {
					tvLabel.setTextColor(getResources().getColor(
							R.color.txt_orange));
					tvLabel.setBackgroundResource(R.drawable.bg_white_radius_hot);
				} else {
					tvLabel.setTextColor(getResources().getColor(
							R.color.txt_nav_normal));
					tvLabel.setBackgroundResource(R.drawable.bg_white_radius);
				}
				tvLabel.setText(Html.fromHtml(item.filter.replace("hot", "")));
			}

			// 其他按钮设置
			if (!Utils.exist(item.filter)) {
				// An empty filter keeps the cell's space but hides its label.
				tvLabel.setVisibility(View.INVISIBLE);
			} else {
				tvLabel.setVisibility(View.VISIBLE);
			}
			// The search and day buttons are re-bound every time their cell is rendered, so
			// listeners are re-set on each rebind; any other cell drops a recycled icon first.
			imgIcon.setImageDrawable(null);
			imgIcon.setOnClickListener(null);
			if (item.filter.equals("search")) {
				// 搜索按钮
				imgIcon.setImageResource(R.drawable.ic_search_bt);
				tvLabel.setText("");
				// The search icon is handed to the fragment here, and initSearch then rewires its
				// click and the search callbacks.
				mBtnSearch = imgIcon;
				initSearch();
			}
			if (item.filter.equals("day")) {
				// 夜间模式按钮
				imgIcon.setImageResource(R.drawable.ic_search_bt);
				tvLabel.setText("");
				// The day-mode icon is stored the same way before initDaymode binds its toggle.
				switchDayMode = imgIcon;
				initDaymode();
			}
			return convertView;
		}
	}

	public class FilterInfo {
		/**
		 * 筛选按钮or功能按钮
		 */
		public boolean isFitler;
		/**
		 * The text shown on the button; a filter passes it to showDatas, and a function button
		 * passes it to onClickQuickLink as its key.
		 */
		public String filter;

		/**
		 * The one-argument form marks the entry as a filter button.
		 */
		public FilterInfo(String filter) {
			this.filter = filter;
			this.isFitler = true;
		}

		public FilterInfo(String filter, boolean isFilter) {
			this.filter = filter;
			this.isFitler = isFilter;
		}
	}
}
