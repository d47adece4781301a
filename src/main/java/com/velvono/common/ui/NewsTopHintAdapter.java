/*
 * Builds one row per NewsInfo for the top hint list, titled by the item's button text, and shows
 * name, description and preview when the item has a name. Each row is inflated anew and tagged
 * with a TopHint created for its news_hint view and keyed by the button text. loadPreview uses
 * AQuery with a target width of a quarter of the display and tries the icon before the portrait.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.velvono.abs.AbsAdapter;
import com.velvono.common.R;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.NewsHintMgr;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

public class NewsTopHintAdapter extends AbsAdapter {

	 
	private String TAG = "NewsTopHintAdapter";
	private int mScreenWidth ;
	
	public NewsTopHintAdapter(Context context) {
		super(context);
        // A quarter of the display's right edge, passed to AQuery as the target width that
        // previews are downsampled to.
        mScreenWidth = Utils.getDisplayRect(context).right / 4;
	}
	
	
	@Override
	public synchronized  View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row and builds a new TopHint.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View item = inflater.inflate(R.layout.news_top_hint_item,    
		        parent, false);
		AQuery aquery = new AQuery(item);
		NewsInfo winfo = (NewsInfo) mItems.get(position);
		aquery.id(R.id.txt_title).
			text(Html.fromHtml(StyleUtil.bold(winfo.mBtnDes)));
		// The tag lets code holding the row reach its TopHint; its handleNew runs only for items
		// with a name.
		TopHint mgr = new TopHint(aquery.id(R.id.news_hint).getView(), winfo.mBtnDes);
		item.setTag(mgr);
		if (Utils.exist(winfo.mName)) {
			aquery.id(R.id.txt_name).visible().
					text(Html.fromHtml(winfo.mName));
			loadPreview(aquery,winfo);
			mgr.handleNew(winfo.mName, mContext);
			aquery.id(R.id.txt_hint).gone();
			if (Utils.exist(winfo.mDes)) {
				aquery.id(R.id.txt_des).visible();
				aquery.id(R.id.txt_des).text(Html.fromHtml(winfo.mDes));
			} else {
				aquery.id(R.id.txt_des).gone();
			}
		} else {
			// Without a name the row gets the launcher icon and a newline as its name, which
			// leaves the name view visible, and handleNew is not called.
			aquery.id(R.id.img_preview).image(R.drawable.ic_launcher);
			aquery.id(R.id.txt_name).visible().text("\n");
		}
		return item;
	}

	/**
	 * An mAvatar already present wins. With no portrait, the icon loads with the launcher icon as
	 * fallback. With a portrait, a non-200 icon load retries with the portrait without memory
	 * caching, and download_error is its fallback.
	 */
	protected void loadPreview(final AQuery mAQuery, final NewsInfo mNewsInfo) {
		if (mNewsInfo.mAvatar != null) {

			mAQuery.id(R.id.img_preview).image(mNewsInfo.mAvatar);

		} else if (mNewsInfo.mPortraitURL == null
				|| mNewsInfo.mPortraitURL.length() == 0) {

			mAQuery.id(R.id.img_preview).image(mNewsInfo.mIcon, true, true,
					mScreenWidth,R.drawable.ic_launcher);

		} else {

			mAQuery.id(R.id.img_preview).image(mNewsInfo.mIcon, true, true,
					mScreenWidth, R.drawable.download_error,
					new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							MLOG.i(TAG, "load img " + url);
							if (status.getCode() != 200&& mNewsInfo.mPortraitURL != null
									&& mNewsInfo.mPortraitURL.length() > 0) {
								MLOG.i(TAG, "load img backup" + mNewsInfo.mPortraitURL);
								mAQuery.id(R.id.img_preview).image(
										mNewsInfo.mPortraitURL, false, true,
										mScreenWidth, R.drawable.download_error);
							} else {
								iv.setImageBitmap(bm);
							}
						}
					});

		}
	}
	
	public class TopHint extends NewsHintMgr{

		public TopHint(View view, String key) {
			super(view, key);
			Utils.setWithVisible(mView, false);
		}

		@Override
		public void handle() {
			
		}

		/**
		 * Marks the hint as handled by setting both flags, together with a Utils.setGone call on
		 * the view.
		 */
		@Override
		protected void disNew() {
			Utils.setGone(mView, false);
			isDisnew = true;
			mHasNews = true;
		}
		
		
	}



}
