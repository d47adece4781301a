/*
 * Video tab on the filter framework: registers a single cached-video quick link and binds the
 * video grid to the loading view. The channel lives in a static field set through setVideoChannel,
 * so it is shared by every instance.
 */
package com.velvono.base.fragment;

import com.velvono.common.R;
import com.velvono.video.ui.VideoGridView;

public class BaseVideoFragment extends FilterFragment {
	VideoGridView mStrategyList;
	protected static String mVideoChannel;

	public static void setVideoChannel(String channel) {
		mVideoChannel = channel;
	}

	public String mUserList;
	public String mShowList;

	public BaseVideoFragment() {
		mQuickLinkKeys = new String[] {"缓存视频" };
	}

	@Override
	protected void onClickQuickLink(String quickLinkName) {
		super.onClickQuickLink(quickLinkName);
		if (quickLinkName.equals("缓存视频")) {
		}
	}

	protected void showShows() {
	}

	protected void showUsers() {
	}

	@Override
	protected String getTitle(String titleKey, String filterKey) {
		return "";
	}

	public String mSearchPre;

	@Override
	public void showDatas(String filter) {
	}

	@Override
	protected void initDataList() {
		// The layout must hold list_video as a VideoGridView, or this cast fails.
		mStrategyList = (VideoGridView) findDataList(R.id.list_video);
		mStrategyList.setLoadingView(getLoadingView());
	}

	@Override
	protected void initSearch() {
		super.initSearch();
	}

}
