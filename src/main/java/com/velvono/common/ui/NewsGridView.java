/*
 * Pull-to-refresh grid that pages news in from a subclass's load(page) and mixes in native and
 * self-served ads. Setup runs initList and then initAdapter, which wires clicks, paging on the
 * last visible item and pull-to-refresh. loadMore shows the loading view and loadNews runs
 * load(mPage) on a StopThread; the result returns on the UI thread to onLoadDone, which appends
 * it, advances mPage and asks ADMgr for native ads. reload clears the list, resets mPage to 1 and
 * starts again with a given parser.
 */
package com.velvono.common.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velvono.abs.AbsAdapter;
import com.velvono.abs.news.NewsMgr;
import com.velvono.common.R;
import com.velvono.common.ad.ADMgr;
import com.velvono.common.ad.NativeRunnable;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.SelfAdManager;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;

/**
 * 新闻列表的GridView，下拉刷新，自动预载入
 */
public abstract class NewsGridView extends PullToRefreshGridView {

	static final String TAG = "NewsGridView";
	private AbsAdapter mAbsAdapter; // 列表数据
	public NewsMgr mNewsMgr;
	protected Activity mActivity = null;
	/**
	 * Next page to load; starts at 1 and advances only after a non-empty result, so an empty page
	 * is requested again on the next load.
	 */
	private int mPage = 1;
	public static String mContentEncode = "UTF-8";
	private boolean mShowTopAD = true;
	private boolean mShowContentAD = true;
	protected boolean mNeedRefresh = false;
	private NewsParser mNewsParser;
	protected ADMgr mADMgr;
	/**
	 * Most recent loader; starting a new one flags this one to drop its result.
	 */
	private StopThread mThread;

	protected int getPage() {
		return this.mPage;
	}

	/**
	 * Never returns null: a null from the parser becomes an empty array.
	 */
	public JSONArray parse(int page) {
		JSONArray arr = this.mNewsParser.parse(page);
		if (arr == null) {
			arr = new JSONArray();
		}
		return arr;
	}

	public void resetPageIndex() {
		this.mPage = 1;
	}

	public void setNOAD() {
		this.mShowTopAD = false;
		this.mShowContentAD = false;
	}

	protected void setNoContentAD() {
		this.mShowContentAD = false;
	}
	
	protected void setNeedContentAD(){
		this.mShowContentAD = true;
	}
	
	protected void setNeedTopAD(){
		this.mShowTopAD = true;
	}

	public NewsParser getNewsParser() {
		return mNewsParser;
	}

	public void setNewsParser(NewsParser parser) {
		this.mNewsParser = parser;
	}

	public NewsGridView(Context context) {
		super(context);
	}

	public NewsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 刷新
	 */
	public void reload(String searchContent) {
	}

	/**
	 * Requires initAdapter to have run, since the count and the clearing both go through the
	 * adapter.
	 */
	public void reload(NewsParser np) {
		if (getCount() > 5) { // 加快刷新，提前滚动列表
			this.getRefreshableView().setSelection(0);
		}
		removeAllAndNotify();

		this.mPage = 1;
		this.mNewsParser = np;
		if (this.mNewsParser != null) {
		}
		loadMore();
	}

	public void setNumColumns(int count) {
		GridView gv = (GridView) this.findViewById(R.id.gridview);
		if (gv != null) {
			gv.setNumColumns(count);
		}
	}
	
	/**
	 * initList must come first because it sets mActivity, which the adapter is built with.
	 */
	public void initPictureView(int loadingResID, Activity activity,
			NewsParser parser) {
		this.initList(loadingResID, activity, parser);
		this.initAdapter(new NewsPictureAdapter(this.mActivity));
	}
	
	public void initNewsView(int loadingResID, Activity activity,
			NewsParser parser) {
		this.initList(loadingResID, activity, parser);
		this.initAdapter(new NewsAdapter(this.mActivity));
	}

	/**
	 * 初始化列表
	 */
	public void initNewsView(int loadingResID, Activity activity,
			NewsParser parser, AbsAdapter adapter) {
		this.initList(loadingResID, activity, parser);
		this.initAdapter(adapter);
	}

	/**
	 * 初始化列表
	 */
	protected void initList(int loadingResID, Activity activity,
			NewsParser parser) {

		// The parser is replaced on every call, but the return below means only the first call
		// stores the activity, resets the page and creates the ADMgr and loading view.
		this.mNewsParser = parser;
		if (this.mActivity == null) { // 只在第一次时初始化
			this.mActivity = activity;
		} else {
			return;
		}

		this.mPage = 1;
		this.mADMgr = ADMgr.create(this.mActivity);
		// A non-positive id leaves the loading view as set by setLoadingView, or null.
		if (loadingResID > 0) {
			this.viewLoading = this.mActivity.findViewById(loadingResID);
		}

		if (!this.mShowContentAD && this.mShowTopAD) {
		}
	}

	/**
	 * 初始化数据
	 */
	protected void initAdapter(AbsAdapter adapter) {

		if (adapter == null) {
			return;
		}

		this.mAbsAdapter = adapter;

		this.setAdapter(mAbsAdapter);
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 显示详细信息
			 */
			public void onItemClick(AdapterView<?> parent, // The AdapterView where
															// the
															// click
															// happened.
					View view, // The view within the AdapterView that was
								// clicked (this will be a view provided by the
								// adapter)
					int index, // The position of the view in the adapter.
					long id // The row id of the item that was clicked.
			) {
				// Clicks go first to the native ad manager, then to the self-served ads, then to
				// the subclass; the first that claims the item wins, and a self-served click is
				// logged as native_click with the item name.
				NewsInfo item = (NewsInfo) mAbsAdapter.getItem(index);
				boolean clickNativeAD = NewsGridView.this.mADMgr
						.onClickNativeAD(item, view); // 点击原生广告
				if (clickNativeAD) {

				} else if (SelfAdManager.instance(NewsGridView.this.mActivity)
						.onClickAD(item)) { // 广告
					UMengUtil.onEvent(NewsGridView.this.mActivity,
							"native_click", item.mName);
				} else { // 正常点击
					onClickItemSpeicial(item);
				}
			}
		});

		this.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Each time the last item comes into view another page is requested; a request
				// made while one is running replaces it.
				loadMore();
			}
		});
		setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The subclass hook runs before the list is cleared and reloaded with the same
				// parser.
				NewsGridView.this.onRefreshDone();

				// 更新新闻列表
				reload(NewsGridView.this.getNewsParser());
			}
		});
		this.setOnScrollListener(mAbsAdapter.getScrollingListener());

		mAbsAdapter.notifyDataSetChanged(); // 刷新
	}

	protected void onRefreshDone() {
	}

	/**
	 * 个数
	 * 
	 * @return
	 */
	public int getCount() {
		return mAbsAdapter.getCount();
	}

	/**
	 * 单击时的动作
	 */
	public abstract void onClickItemSpeicial(NewsInfo item);

	/**
	 * 开始加载
	 */
	protected void onLoadBegin() {
		this.showLoading(true);
	}

	/**
	 * 加载完成
	 * 
	 * @param newsInfo
	 */
	public void onLoadDone(Vector<NewsInfo> newsInfo) {
		// showLoading does nothing while a pull refresh is running, so during a refresh the
		// indicator is ended only by onRefreshComplete.
		this.showLoading(false);
		this.onRefreshComplete();
		onLoadDone(newsInfo, this.mShowContentAD, this.mShowTopAD, this.mPage,
				this.mADMgr, this.mActivity);

		// A null or empty result leaves the list, mPage and native ads untouched.
		if (newsInfo != null && newsInfo.size() > 0) {
			mAbsAdapter.addItems(newsInfo);
			mAbsAdapter.notifyDataSetChanged();
			this.mPage++;

			this.loadNativeAD();
		}
	}

	/**
	 * 公共的部分
	 * 
	 * @param newsInfo
	 * @param showContentAD
	 * @param showTopAD
	 * @param page
	 * @param mAd
	 * @param activity
	 */
	public static void onLoadDone(Vector<NewsInfo> newsInfo,
			boolean showContentAD, boolean showTopAD, int page, ADMgr mAd,
			Activity activity) {
		if (newsInfo == null || newsInfo.size() == 0) {
			return;
		}

		int news_len = newsInfo.size();
		if (news_len >= 5 && showContentAD) { // 内容广告
			int size_content = newsInfo.size();
			int index = Utils.getRandomIndex(size_content);
			int min_pos = (int) (size_content * 0.2); // 20%的位置开始，拒绝前面
			int max_pos = size_content - 2;
			if (max_pos > 7) {
				max_pos = 7;
			}
			if (index < min_pos) {
				index = min_pos;
			}
		}
	}

	private static boolean isExist(Vector<NewsInfo> newsInfo, NewsInfo ad_info) {
		boolean exist = false;
		if (ad_info == null || newsInfo == null) {
			exist = true;
		} else if (ad_info.mName != null) {
			for (NewsInfo info : newsInfo) {
				if (info.mName != null && info.mName.equals(ad_info.mName)) { // 重复了
					exist = true;
					break;
				}
			}
		}

		return exist;
	}

	/**
	 * 清空所有并刷新显示
	 */
	protected void removeAllAndNotify() {
		this.mAbsAdapter.removeAll();
		this.mAbsAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载原生广告
	 */
	protected void loadNativeAD() {
		// Native ads come back through the callback and are appended after the news already shown.
		this.mADMgr.loadNativeAD(new NativeRunnable() {

			@Override
			public void run(Vector<NewsInfo> list) {

				if (list.size() > 0) {
					mAbsAdapter.addItems(list);
					mAbsAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * 加载新闻
	 */
	protected void loadNews() {
		// Cancelling only sets a flag. The old thread still finishes its load and then drops the
		// result, checking the flag again on the UI thread.
		if (mThread != null) { // 停止上一个加载线程
			mThread.mNeedStop = true;
		}

		mThread = new StopThread() {

			@Override
			public void run() {
				// mPage is read when the thread runs, so the page is whatever is current at that
				// moment.
				final Vector<NewsInfo> infos = NewsGridView.this
						.load(NewsGridView.this.mPage);

				if (mNeedStop) { // 已被新的加载取代
					return;
				}
				NewsGridView.this.mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!mNeedStop) {
							NewsGridView.this.onLoadDone(infos);
						}
					}
				});
			}
		};
		mThread.start();

		// 添加自己的广告
		if (mPage == 1 && this.getCount() == 0) {
			NewsInfo mSelfAD = SelfAdManager.instance(this.mActivity).getHOTADRandom();
			if (mSelfAD != null) {
				mAbsAdapter.addItem(mSelfAD);
				mAbsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 加载模块，需要覆盖它实现用的
	 * 
	 * @param page
	 * @return
	 */
	protected abstract Vector<NewsInfo> load(int page);

	/**
	 * 加载更多
	 */
	protected void loadMore() {
		this.onLoadBegin();
		this.loadNews();
	}

	private View viewLoading = null;

	/**
	 * 设置loading的Wedget
	 * 
	 * @param view
	 */
	public void setLoadingView(View view) {
		this.viewLoading = view;
	}

	public void showLoading(boolean show) {

		if (this.isRefreshing()) { // 下拉刷新由组件自己管理
			return;
		}
		if (this.viewLoading != null) {
			Utils.showLoading(this.mActivity, this.viewLoading, show);
		}
	}

	/**
	 * 所有的
	 */
	public AbsAdapter getAdapter() {
		return mAbsAdapter;
	}

	/**
	 * 停止用的线程，设置Flag 实现stop功能
	 */
	public class StopThread extends Thread {
		/**
		 * Checked after load returns and again on the UI thread before the result is added.
		 */
		public volatile boolean mNeedStop = false;
	}
}
