/*
 * Manager base for abilities: passes the skill share constant to AbsPersonMgr and routes
 * share-info and key lookups to the skill variants.
 */
package com.velvono.abs.data;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.common.wallpapers.ItemPublishActivity;

public abstract class AbsAbilityMgr extends AbsPersonMgr {
	
	public AbsAbilityMgr(String topID) {
		super(topID, GLOBE_SHARE_SKILL);
	}

	@Override
	public ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson person) {
		return getUMSkillGlobeInfo(person);
	}

	@Override
	public String getUMKey(AbsPerson person) {
		return getUMSkillKey(person);
	}
	
}
