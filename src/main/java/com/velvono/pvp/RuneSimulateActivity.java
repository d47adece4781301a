package com.velvono.pvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.base.ui.RuneSimulateFragment;
import com.velvono.international.R;
import com.velvono.pvp.data.DataParse;

/**
 * The person's key is handed over in the Intent, so a recreated screen shows the same person; a
 * launch without view() gets no person.
 */
public class RuneSimulateActivity extends AbsActivity {

	RuneSimulateFragment	mFragment;
	public static void view(Context ctx, AbsPersonInfo person) {
		Intent intent = new Intent(ctx, RuneSimulateActivity.class);
		intent.putExtra("key", person.mKey);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abs_fragment);
		// A recreated screen gets its fragment back from the saved state.
		mFragment = savedInstanceState == null ? new RuneSimulateFragment()
				: (RuneSimulateFragment) getSupportFragmentManager().findFragmentById(R.id.contain_fragment);
		mFragment.mPerson = DataParse.instance(mThis).getHero(getIntent().getStringExtra("key"));
		if (savedInstanceState == null) {
			addFragment(R.id.contain_fragment, mFragment);
		}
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
