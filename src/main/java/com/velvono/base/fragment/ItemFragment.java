/*
 * Equipment list screen: one "All" load filter, nine group keys, and items loaded from the shared
 * DataParse instance by setting the item filter and reading the filtered result. Its one quick
 * link opens the equipment simulation.
 */
package com.velvono.base.fragment;

import com.velvono.abs.AbsMainActivity;
import com.velvono.abs.AbsPerson;
import com.velvono.base.activity.EquimentSimulateActivity;
import com.velvono.common.utils.StyleUtil;
import com.velvono.pvp.data.DataParse;

import java.util.Vector;

public class ItemFragment extends ShowAfterSelectFragment {

	public ItemFragment() {
		mGroupFilterKeys = new String[] { "New", "Enhancement", "Weaken",
				"Attack", "Magic", "Defense", "Movement", "Jungle", "none" };
		mLoadFilterKeys = new String[] { "All" };
		// The single quick link opens the equipment simulation with the shared item manager and
		// the static titles and counts from AbsMainActivity.
		mQuickLinkKeys = new String[] { "Simulation" };
	}

	@Override
	protected void onClickQuickLink(String QuickLinkName) {
		super.onClickQuickLink(QuickLinkName);
		if (QuickLinkName.contains("Simulation")) {
			EquimentSimulateActivity.view(mThis,
					DataParse.instance(getContext()).mItemMgr,
					AbsMainActivity.itemTitle, AbsMainActivity.itemCount);
		}
	}

	@Override
	protected String getTitle(String tag, String filterKey) {
		return StyleUtil.getColorChengFont(tag + " " + filterKey, false);
	}

	@Override
	protected Vector<AbsPerson> loadData(String filter) {
		DataParse.instance(getContext()).setItemFilter(filter);
		return (Vector<AbsPerson>) (Vector) DataParse.instance(getContext()).getItemsFiltered();
	}

}
