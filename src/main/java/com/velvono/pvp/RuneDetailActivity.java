/*
 * Shows one rune found by the "key" extra that viewActivity puts in the Intent: its name, avatar
 * and description, and a price-rate line when the item manager has a price manager. A worker
 * thread then finds runes with the same properties and fills a grid on the UI thread. A launch
 * without that extra has no key to look up.
 */
package com.velvono.pvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.velvono.abs.AbsActivity;
import com.velvono.abs.data.AbsPersonAdapter;
import com.velvono.abs.data.PropMgr;
import com.velvono.common.ui.GroupTextView;
import com.velvono.mobilelegends.R;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Rune;

import java.util.Vector;

public class RuneDetailActivity extends AbsActivity implements View.OnClickListener {

	private String	mKey;

	public static void viewActivity(Context context, String key) {
		Intent intent = new Intent(context, RuneDetailActivity.class);
		intent.putExtra("key", key);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rune_detail);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(com.velvono.international.R.id.btn_prev).setOnClickListener(this);
		findViewById(com.velvono.international.R.id.btn_next).setOnClickListener(this);
		mKey = getIntent().getExtras().getString("key");
		final DataParse.RuneMgr mMgr = (DataParse.RuneMgr) DataParse.instance(mThis).mRuneMgr;
		// The rune is used without a null check, so the key must exist in the rune manager.
		final Rune rune = (Rune) mMgr.getByKey(mKey);
		AQuery mAQuery = new AQuery(mThis);
		mAQuery.id(com.velvono.international.R.id.text_header).text(rune.mName);
		mAQuery.id(com.velvono.international.R.id.img_avatar).image(rune.getAvatar(mThis));
		mAQuery.id(com.velvono.international.R.id.txt_des).text(rune.getShowDes());
		if (DataParse.instance(mThis).mItemMgr.getPropPriceMgr() != null) {
			// The rune's merged properties are copied into a fresh PropMgr, and its merged result
			// is what the price manager rates.
			PropMgr mgr = new PropMgr();
			mgr.add(rune.mPropComonMgr.getMergedPorps());
			mAQuery.id(com.velvono.international.R.id.txt_price_rate).text(
					Html.fromHtml(DataParse.instance(mThis).mItemMgr.getPropPriceMgr().getContent(mgr.getMergedPorps(), 0, false)));
		}
		// The same-property search runs on a worker thread; the title and the grid are set back on
		// the UI thread.
		new Thread() {

			@Override
			public void run() {
				final Vector<Rune> runes = mMgr.getSamePropRune(rune);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						GroupTextView title = (GroupTextView) findViewById(R.id.rune_title);
						title.setTitle("相同属性符文");
						showSameRune(runes);
					}
				});
			};
		}.start();
	}

	/**
	 * The adapter is attached to the grid before items are added, and notifyDataSetChanged then
	 * redraws it; item clicks are wired last.
	 */
	private void showSameRune(Vector<Rune> runes) {
		GridView grid = (GridView) findViewById(R.id.grid_rune);
		AbsPersonAdapter adapter = new AbsPersonAdapter(mThis);
		adapter.setLayoutID(R.layout.rune_item);
		grid.setAdapter(adapter);
		adapter.addItems(runes);
		adapter.notifyDataSetChanged();
		adapter.setonItemClick(grid, mThis);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is acted on here.
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
