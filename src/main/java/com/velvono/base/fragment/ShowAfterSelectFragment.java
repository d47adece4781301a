/*
 * Delays showDatas until the fragment is both created and selected. Whichever of onActivityCreated
 * and setSelected happens second calls initData, and hasInited limits it to one load using the
 * filter current at that time.
 */
package com.velvono.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

public abstract class ShowAfterSelectFragment extends FilterFragment {
	private boolean createDone = false;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Set before super runs, so the superclass already sees that data is not to be loaded on
		// create.
		mLoadDataOnCreate = false;
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "showDatas onActivityCreated " + getClassKey());
		if (isSelected)
			initData();
		createDone = true;
	}

	boolean hasInited = false;

	public void initData() {
		if (!hasInited) {
			hasInited = true;
			showDatas(mSelectedFilter);
		}
	}

	boolean isSelected = false;

	public void setSelected() {
		isSelected = true;
		if (createDone) {
			Log.i(TAG, "showDatas onSelected " + getClassKey());
			initData();
		}
	}

}
