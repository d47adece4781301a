/*
 * Shows a grid of news items where each tap goes first to the shared ad handler, and only taps it
 * does not claim open the picture viewer on the item's icon URL. Reloading only ends the refresh
 * indicator, and the three page-loading hooks do nothing, so this grid fetches no pages itself.
 */
package com.velvono.common.wallpapers;

import android.content.Context;
import android.util.AttributeSet;

import com.velvono.common.ui.NewsGridView;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengUtil;

import java.util.Vector;

public class PictureGridView extends NewsGridView {

    public PictureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureGridView(Context context) {
        super(context);
    }

    @Override
    public void onClickItemSpeicial(NewsInfo winfo) {
        // onClickAD returns true when the item's type matches any ad type, so ad items are logged
        // as a click event under their name instead of being opened as pictures.
        if (SelfAdManager.instance(mActivity).onClickAD(winfo)) {
            UMengUtil.onEvent(mActivity, "native_click", winfo.mName);
        } else {
            PictureFragmentActivity.viewActivity(mActivity, winfo.mIcon);
        }
    }

    @Override
    public void reload(NewsParser parser) {
        onRefreshComplete();
    }

    @Override
    protected void loadNews() {

    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected Vector<NewsInfo> load(int pageNo) {
        return null;
    }
}
