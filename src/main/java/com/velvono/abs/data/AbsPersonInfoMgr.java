/*
 * Manager for team entries that passes a fixed team share type to its parent and derives the
 * analytics key and share info from the entry's mName.
 */
package com.velvono.abs.data;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.common.wallpapers.ItemPublishActivity;

public abstract class AbsPersonInfoMgr extends AbsPersonMgr {

	public AbsPersonInfoMgr(String topID) {
		super(topID, GLOBE_SHARE_TEAM);
	}

	@Override
	public String getUMKey(AbsPerson info) {
		return getUMTeamKey(info.mName);
	}

	@Override
	public ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson info) {
		return getUMTeamGlobeInfo(info.mName);
	}
}
