/*
 * Base list adapter that keeps its rows in a Vector and leaves building row views to subclasses.
 * The scroll listener it supplies marks flings, and during a fling loadIMG sets a placeholder
 * instead of fetching. When the list goes idle, notifyDataSetChanged redraws the visible rows so
 * their real images load, scaled to at most a quarter of the display width.
 */
package com.velvono.abs;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public abstract class AbsAdapter extends BaseAdapter {

	protected Vector mItems;
	protected final Context mContext;
	protected final LayoutInflater mInflater;

	public AbsAdapter(Context context) {

		if (context == null) {
			throw new IllegalArgumentException("Context must not be null");
		}
		// mContext holds the application context, while the inflater uses the passed context;
		// mMaxWidth is a quarter of the display width, e.g. 1080 px gives 270 px.
		mContext = context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mMaxWidth = Utils.getDisplayRect(context).right / 4;
		mItems = new Vector();
	}

	protected boolean mIsScrolling = false;

	public void setScrollingStatus(boolean isScrolling) {
		mIsScrolling = isScrolling;
	}

	private Handler mHandler;

	public Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
		return mHandler;
	}

	protected void loadIcon(AQuery aq, String url) {
		loadIMG(aq, R.id.img_avatar, url);
	}

	protected void loadPreview(AQuery aq, String url) {
		loadIMG(aq, R.id.img_preview, url);
	}

	private int mMaxWidth = 0;

	/**
	 * While flinging only the placeholder is set; otherwise AQuery loads url with memory and file
	 * caching, downsampled to mMaxWidth, and falls back to icon_teemo.
	 */
	protected void loadIMG(AQuery aq, int resID, String url) {
		if (mIsScrolling) {
			aq.id(resID).image(R.drawable.ic_null);
		} else {
			aq.id(resID).image(url, true, true, mMaxWidth, R.drawable.icon_teemo);
		}
	}

	public void addScrollingListener(AbsListView view) {
		view.setOnScrollListener(getScrollingListener());
	}

	private AbsListView.OnScrollListener mScrollListener = null;

	/**
	 * Built once and reused, so every list attached through addScrollingListener shares one
	 * listener and one scrolling flag.
	 */
	public AbsListView.OnScrollListener getScrollingListener() {
		if (mScrollListener != null)
			return mScrollListener;
		mScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a fling counts as scrolling; finger drags keep images loading.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					setScrollingStatus(true);
				} else {
					setScrollingStatus(false);
				}
				// Going idle triggers a redraw, so rows bound with the placeholder during the
				// fling get their images.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		};
		return mScrollListener;
	}

	/**
	 * Returns the backing vector itself, so changes made through it show in the adapter after
	 * notifyDataSetChanged.
	 */
	public Vector getContents() {
		return mItems;
	}

	@Override
	public int getCount() {
		int result = 0;
		if (mItems != null && !mItems.isEmpty()) {
			result = mItems.size();
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end fall back to the last item, e.g. position 7 of 5 items returns
		// index 4; an empty list returns null.
		if (position >= mItems.size()) {
			position = mItems.size() - 1;
		}
		Object resut = null;
		if (mItems != null && !mItems.isEmpty()) {
			resut = mItems.get(position);
		}
		return resut;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup root);

	public void addItem(Object item) {
		mItems.add(item);
	}

	public void addItems(Vector<?> items) {
		mItems.addAll(items);
	}

	public void addItem(int position, Object item) {
		mItems.add(position, item);
	}

	public void addItems(int position, Vector<?> items) {
		mItems.addAll(position, items);
	}

	/**
	 * Does not notify the list; callers must call notifyDataSetChanged afterwards.
	 */
	public void removeAll() {
		if (mItems != null && !mItems.isEmpty()) {
			mItems.removeAllElements();
		}
	}

}
