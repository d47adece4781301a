/*
 * Gives one entry point to the person, item and ability managers, which subclasses must assign
 * before any getter is called, or it throws NullPointerException. Each list getter casts the
 * manager's generic result through a raw Vector, so element types are not checked at the cast and
 * a wrong type shows up only when an element is used. A filter set here affects only the matching
 * Filtered getter of the same manager.
 */
package com.velvono.abs.data;

import com.velvono.abs.AbsPerson;

import java.util.Vector;

abstract public class AbsDataParse {

	public AbsPersonInfoMgr mPersonMgr;
	public AbsItemMgr mItemMgr;
	public AbsAbilityMgr mAbilityMgr;
	public AbsRuneMgr mRuneMgr;

	public AbsDataParse() {
	}

	// =======person
	public Vector<AbsPersonInfo> getPersons() {
		return (Vector<AbsPersonInfo>) (Vector) mPersonMgr.getAll();
	}

	public Vector<AbsPersonInfo> getPersonsFiltered() {
		return (Vector<AbsPersonInfo>) (Vector) mPersonMgr.getAllByFilter();
	}

	public void setPersonFilter(String filter) {
		mPersonMgr.setFilter(filter);
	}

	public AbsPersonInfo getPerson(String key) {
		return (AbsPersonInfo) mPersonMgr.getByKey(key);
	}

	public AbsPersonInfo getPersonRandom() {
		AbsPerson p = (mPersonMgr.getRandom());
		// A null random pick stays null; any other result is cast.
		return p == null ? null : (AbsPersonInfo) p;
	}

	// ======item

	public Vector<AbsItemInfo> getItems() {
		return (Vector<AbsItemInfo>) (Vector) mItemMgr.getAll();
	}

	public AbsItemInfo getItem(String key) {
		return (AbsItemInfo) mItemMgr.getByKey(key);
	}

	public AbsItemInfo getItemByName(String name) {
		return (AbsItemInfo) mItemMgr.getByName(name);
	}

	public Vector<AbsItemInfo> getItemsFiltered() {
		return (Vector<AbsItemInfo>) (Vector) mItemMgr.getAllByFilter();
	}

	public void setItemFilter(String filter) {
		mItemMgr.setFilter(filter);
	}

	// ======ability

	public Vector<AbilityInfo> getAbilities() {
		return (Vector<AbilityInfo>) (Vector) mAbilityMgr.getAll();
	}
}
