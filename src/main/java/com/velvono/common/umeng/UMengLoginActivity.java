/*
 * Login screen with three platform buttons, all routed to onClick. The visitor button calls
 * loginVisitor, and the others show the loading view and reset hasTryLogin. needAd is cleared on
 * create, and when VISITOR_ONLY is set the activity calls loginVisitor and finishes at once.
 */
package com.velvono.common.umeng;

import android.os.Bundle;
import android.view.View;

import com.velvono.abs.AbsActivity;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

public class UMengLoginActivity extends AbsActivity implements View.OnClickListener {

	private boolean hasTryLogin;
	public static boolean VISITOR_ONLY = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_comm_login_activity);
		findViewById(R.id.sina_platform_btn).setOnClickListener(this);
		findViewById(R.id.qq_platform_btn).setOnClickListener(this);
		findViewById(R.id.visitor_platform_btn).setOnClickListener(this);

		needAd = false;
		if (VISITOR_ONLY) { // 纯游客模式
			loginVisitor();
			finish();
		}
	}

	private void loginVisitor() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.visitor_platform_btn) {
			loginVisitor();
		} else {
			Utils.showLoading(mThis, R.id.view_loading, true);
			hasTryLogin = false;
		}
	}
}
