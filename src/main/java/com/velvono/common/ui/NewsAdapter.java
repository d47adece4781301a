/*
 * Binds NewsInfo items to t_list_item rows, keeping an ItemHold in each row's tag so recycled rows
 * skip the lookups.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvono.abs.AbsAdapter;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

/**
 * 通用的新闻的绘制适配器
 */
public class NewsAdapter extends AbsAdapter {

	public NewsAdapter(Context context) {
		super(context);
	}

	@Override
	public synchronized View getView(int position, View convertView,
			ViewGroup parent) {
		ItemHold hold;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.t_list_item, parent, false);
			hold = new ItemHold(convertView);
			convertView.setTag(hold);
		} else {
			hold = (ItemHold) convertView.getTag();
		}

		// Recycled rows still carry the previous item's state, so every optional part is hidden
		// and the nick icon cleared before this item turns back on what it needs.
		Utils.setGone(hold.contain_btns, true);
		Utils.setGone(hold.image, true);
		Utils.setGone(hold.img_preview, true);
		Utils.setGone(hold.containInfos, true);
		hold.nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		NewsInfo info = (NewsInfo) getItem(position);

		Utils.setText(hold.nick, info.getShowName());
		Utils.setText(hold.text, info.getShowDes());
		Utils.setText(hold.time, info.getShowTime());

		// 一些自定义的View
		if (info.mView != null) {
			Utils.setGone(hold.containInfos, false);
			// A View can have only one parent, so the custom view is detached from wherever it was
			// last shown before being added to this row.
			if (info.mView.getParent() != null) { // 删除parent引用
				((ViewGroup) info.mView.getParent()).removeAllViews();
			}
			hold.containInfos.removeAllViews();
			hold.containInfos.addView(info.mView);
		}

		// 来源标记
		if (info.isType(NewsInfo.TYPE_NATIVE)) {
			Utils.setText(hold.hint, info.getShowBtnDes());
			// Native entries report an exposure each time their row is bound.
			info.onNativeExposured(info.mObject, convertView);
		} else {
			Utils.setGone(hold.hint, true);
		}

		// 视频标记
		Utils.setGone(hold.duration, !info.hasVideo());

		// 设置图标
		if (info.hasIcon()) {
			Utils.setGone(hold.img_preview, false);
			loadPreview(hold.aquery, info.mIcon);
		}
		return convertView;
	}
}
