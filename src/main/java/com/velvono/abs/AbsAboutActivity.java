/*
 * Base about screen: onCreate makes this activity the click listener for the screen's entries,
 * shows the app name with its version and an optional VIP marker, fills the background picker and
 * binds a fullscreen toggle to the stored setting. onClick dispatches by view id, and the
 * update-data entry is handed to onUpdateData, which each subclass implements.
 */
package com.velvono.abs;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velvono.common.R;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.DocViewActivity;

public abstract class AbsAboutActivity extends AbsActivity implements
		View.OnClickListener {
	TextView mLoginOut;
	TextView txtRound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UMengUtil.updateOnlineConfig(this);
		setContentView(R.layout.about);

		findViewById(R.id.text_feed).setOnClickListener(this);
		findViewById(R.id.text_sync).setOnClickListener(this);
		// The update-data entry is looked up on its own and null-checked because the layout may
		// not contain it; the other findViewById results are used without a check.
		View view = findViewById(R.id.text_update_data);
		if (view != null) {
			view.setOnClickListener(this);
		}
		ConfigHelper.ShowKey(mThis);
		if (ConfigHelper.isDebug()) {
			Utils.setGone(view, false);
		}

		findViewById(R.id.text_comment).setOnClickListener(this);

		findViewById(R.id.btn_check_update).setOnClickListener(this);

		findViewById(R.id.text_account).setOnClickListener(this);
		findViewById(R.id.text_debug).setOnClickListener(this);
		findViewById(R.id.text_update_info).setOnClickListener(this);

	
		TextView tv = (TextView) findViewById(R.id.text_version);
		String verson = " v" + Utils.getVersionID(mThis);
		String vip = "";
		if (ConfigHelper.isVIP(this)){
			vip = " VIP";
		}
		// Html.fromHtml turns the <br> into a line break, so name, version and VIP marker sit on
		// one line above the team line; e.g. if getVersionID returns 1.2 on a VIP install, the
		// first line is the app name followed by " v1.2 VIP".
		tv.setText(Html.fromHtml(getString(R.string.app_name) + verson+vip
				+ "<br>示例开发组"));

		BackgroundChangeMgr.initSelectViews(mThis, R.id.contain_styles);
		ToggleButton tbtnFullscreen = (ToggleButton) findViewById(R.id.toggle_fullscreen);
		tbtnFullscreen.setChecked(ConfigHelper.GetInstance(mThis).isFullScreen());
		// The choice is saved through ConfigHelper; AbsActivity.onCreate reads that flag to set
		// FLAG_FULLSCREEN when an activity is created.
		tbtnFullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ConfigHelper.GetInstance(mThis).setFullScreen(isChecked);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		if (viewID == R.id.text_update_data) {
			onUpdateData();
		} else if (viewID == R.id.text_account) {

		} else if (viewID == R.id.btn_check_update) {
			UMengUtil.checkUpdate(mThis, true);
		} else if (viewID == R.id.text_comment) {
			Utils.starInMarket(mThis);
		} else if (viewID == R.id.btn_share) {

		} else if (viewID == R.id.text_update_info) {
			String content = Utils.getStringFromAssertAnsi(mThis,
					"doc/log_change.txt");
			DocViewActivity.viewDocActivity(content, "更新履历", mThis, "");
		}
	}

	/**
	 * Called only from onClick for the update-data entry; subclasses decide what updating the data
	 * does.
	 */
	protected abstract void onUpdateData();
}
