/*
 * Shows one news tab fed by MobileLegendsNewsMgr. The list is built only on first creation and is
 * handed to setNewsMgr before super.onActivityCreated, which needs it set.
 */
package com.velvono.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvono.abs.news.NewsMgr;
import com.velvono.base.fragment.strategy.BaseNewsMgrViewPagerFragment;

import java.util.Vector;

public class MainNewsFragment extends BaseNewsMgrViewPagerFragment {
	private Vector<NewsMgr> mNewsMgr;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		if (mNewsMgr == null) {
			mNewsMgr = new Vector<NewsMgr>();

			addMgr(mNewsMgr, new MobileLegendsNewsMgr("22"), "News", NewsMgr.TYPE_DOC);
		}
		setNewsMgr(mNewsMgr);
		super.onActivityCreated(savedInstanceState);
	}

}
