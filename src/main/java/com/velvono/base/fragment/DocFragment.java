/*
 * Shows a document page: inflates the doc layout, renders mText as HTML in the content view, opens
 * a comment preview under a fixed key and title, and scrolls back to the top when the top label is
 * tapped.
 */
package com.velvono.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsFragment;
import com.velvono.common.ui.CommentPreView;
import com.velvono.international.R;

public class DocFragment extends AbsFragment {

	/**
	 * Read once in initViews, so it must be set before the fragment's activity is created; later
	 * changes are not shown.
	 */
	public String mText = "";

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.doc_view_activity, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		TextView txtTitle = (TextView) findViewById(R.id.text_title);
		TextView txtContent = (TextView) findViewById(R.id.text_content);
		TextView txtUrl = (TextView) findViewById(R.id.text_url);
		ImageView img = (ImageView) findViewById(R.id.img_title);
		txtContent.setText(Html.fromHtml(mText));
		CommentPreView.find(mThis).init("版本更新要点通知", "版本更新要点通知").show();
		findViewById(R.id.txt_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the scroll container back to offset 0, 0.
				findViewById(R.id.scroll).scrollTo(0, 0);
			}
		});
	}

}
