package com.velvono.pvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.base.ui.RuneSimulateFragment;
import com.velvono.international.R;

/**
 * The person is handed over through a static field, not the Intent, so it must be set by view()
 * just before launch.
 */
public class RuneSimulateActivity extends AbsActivity {

	RuneSimulateFragment	mFragment;
	private static AbsPersonInfo mPerson;
	public static void view(Context ctx, AbsPersonInfo person) {
		mPerson = person;
		AbsActivity.viewActivity(ctx, RuneSimulateActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abs_fragment);
		mFragment = new RuneSimulateFragment();
		mFragment.mPerson = mPerson;
		// Cleared after use, so a later launch without view() gets a null person instead of a
		// stale one.
		mPerson = null;
		addFragment(R.id.contain_fragment, mFragment);
	}

	/**
	 * Results are forwarded by hand so the fragment sees them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFragment.onActivityResult(requestCode, resultCode, data);
	}
}
