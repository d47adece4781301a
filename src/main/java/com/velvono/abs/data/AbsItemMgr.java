/*
 * Manager base for items: gives AbsPersonMgr the item share constant, routes share-info and key
 * lookups to the item variants, and supplies no price manager.
 */
package com.velvono.abs.data;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.common.wallpapers.ItemPublishActivity;

public abstract class AbsItemMgr extends AbsPersonMgr {
	
	public AbsItemMgr(String topID) {
		super(topID, GLOBE_SHARE_ITEM);
	}

	@Override
	public ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson person) {
		return getUMItemGlobeInfo(person);
	}
	
	@Override
	public String getUMKey(AbsPerson person) {
		return getUMItemKey(person);
	}
	
	@Override
	public PropPriceMgr getPropPriceMgr() {
		return null;
	}
	
}
