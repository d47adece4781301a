/*
 * Hosts a new VersionChangeFragment in the abs_fragment container, adding one on every onCreate.
 */
package com.velvono.pvp;

import android.os.Bundle;

import com.velvono.abs.AbsActivity;
import com.velvono.base.fragment.VersionChangeFragment;
import com.velvono.international.R;

public class VersionChangeActivity extends AbsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abs_fragment);
		addFragment(R.id.contain_fragment, new VersionChangeFragment());
	}
}
