/*
 * Manager that passes a fixed rune share type to its parent and hands the whole entry to the rune
 * helpers for the analytics key and share info.
 */
package com.velvono.abs.data;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.common.wallpapers.ItemPublishActivity;

public abstract class AbsRuneMgr extends AbsPersonMgr {

	public AbsRuneMgr(String topID) {
		super(topID, GLOBE_SHARE_RUNE);
	}

	/**
	 * Gives no price manager here; a subclass can override this to supply one.
	 */
	public PropPriceMgr getPropPriceMgr() {
		return null;
	}

	@Override
	public String getUMKey(AbsPerson info) {
		return getUMRuneKey(info);
	}

	@Override
	public ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson info) {
		return getUMRuneGlobeInfo(info);
	}
}
