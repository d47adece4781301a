/*
 * Grid view of news-style video items built on NewsGridView. initView prepares the list and
 * installs VideoAdapter; the type, key, uid and sort arguments pass through the overloads but the
 * six-argument one does not use them. Because isSHOW returns false, the grid has one column and
 * rows use video_item.
 */
package com.velvono.video.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.velvono.common.R;
import com.velvono.common.ui.NewsGridView;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsPictureAdapter;

import java.util.Vector;

import org.json.JSONObject;

/**
 * 显示Grid的数据
 */
public class VideoGridView extends NewsGridView {

	public VideoGridView(Context context, AttributeSet attrs)  {
		super(context, attrs);
	}

	public VideoGridView(Context context) {
		super(context);
	}

	public void initView(int loadingResID, Activity ac , String type, String key, String uid,String sort) {
		initList(loadingResID, ac, null);
		initAdapter(new VideoAdapter(mActivity));
		setNumColumns(isSHOW()?2:1);
	}

	public void initView(int loadingResID, Activity ac ,
			String type, String key,
			String uid) {
		initView(loadingResID, ac, type, key, uid, "");
	}

	/**
	 * Missing t, k, u or s keys become empty strings through optString.
	 */
	public void initView(int loadingResID, Activity ac , JSONObject jobj){
		initView(loadingResID, ac, jobj.optString("t"),jobj.optString("k"),jobj.optString("u"),jobj.optString("s"));
	}
	
	@Override
	protected Vector<NewsInfo> load(int page) {
		return null;
	}

	/**
	 * Reloads through the base class using getNewsParser().
	 */
	public void reload() {
		super.reload(getNewsParser());
	}
	
	@Override
	protected void onRefreshDone() {}

	public void setChannelLoadFromCache() {
	}

	@Override
	public void onLoadDone(Vector<NewsInfo> newsInfo) {
		super.onLoadDone(newsInfo);
	}
	
	@Override
	public void onClickItemSpeicial(NewsInfo info) {
	}

	/**
	 * Any message refreshes the adapter; the Handler binds to the looper of the thread that
	 * creates this view.
	 */
	public Handler mNotifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getAdapter().notifyDataSetChanged();
		}
	};

	public class VideoAdapter extends NewsPictureAdapter{

		public VideoAdapter(Context context) {
			super(context);
		}

		/**
		 * Each row keeps its AQuery as the view tag, so inflation and AQuery creation happen once
		 * per row view. Native-type items show their button text in txt_hint and report exposure
		 * on every bind; other items hide the hint so a recycled row does not keep it.
		 */
		@Override
		public synchronized View getView(int position,
				View convertView, ViewGroup parent) {

			AQuery aquery;
			
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(isSHOW()?R.layout.show_item:R.layout.video_item, parent, false);
				aquery = new AQuery(convertView);
				convertView.setTag(aquery);
			} else {
				aquery = (AQuery) convertView.getTag();
			}

			NewsInfo winfo = (NewsInfo) mItems.get(position);
			if (winfo.isType(NewsInfo.TYPE_NATIVE)) {
				aquery.id(R.id.txt_hint).visible();
				aquery.id(R.id.txt_hint).text(winfo
						.getShowBtnDes());
				winfo.onNativeExposured(winfo.mObject, convertView);
			} else {
				aquery.id(R.id.txt_hint).gone();
			}
			loadPreview(aquery, winfo);
			return convertView;
		};
	}
	
	/**
	 * Fixed to false, so the two-column show_item branch is never taken.
	 */
	private boolean isSHOW(){
		return false;
	}
}
