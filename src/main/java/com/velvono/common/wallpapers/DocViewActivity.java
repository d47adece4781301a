/*
 * Opens a screen that shows a document's text in a DocFragment, with its title and source url
 * above it. The three values travel as Intent extras that viewDocActivity sets and that onCreate
 * and onStart read back.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.base.fragment.DocFragment;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

/**
 * Shows a document (html text) with its title and source url in a DocFragment.
 */
public class DocViewActivity extends AbsActivity {

	public static void viewDocActivity(String content, String title, Activity act, String url) {
		Intent intent = new Intent(act, DocViewActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abs_fragment);
		DocFragment doc = new DocFragment();
		// The fragment gets only the text; the title and url are set on this activity's views in
		// onStart.
		doc.mText = getIntent().getStringExtra("content");
		addFragment(R.id.contain_fragment, doc);
	}

	@Override
	protected void onStart() {
		// The fragment's view exists once the superclass start has run.
		super.onStart();
		TextView tvTitle = (TextView) findViewById(R.id.text_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		String url = getIntent().getStringExtra("url");
		TextView tvUrl = (TextView) findViewById(R.id.text_url);
		tvUrl.setText(url);
		// The url line is hidden when Utils.exist finds no url.
		Utils.setGone(tvUrl, !Utils.exist(url));
	}
}
