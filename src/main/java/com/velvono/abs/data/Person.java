/*
 * Minimal entry that stores only a name; every display, file-name, description and directory
 * accessor returns null, so callers must handle null from each.
 */
package com.velvono.abs.data;

import android.text.Spanned;

import com.velvono.abs.AbsPerson;

public class Person extends AbsPerson {

	public Person(String name) {
		mName = name;
	}

	public String getDes() {
		return null;
	}

	@Override
	public Spanned getShowName() {
		return null;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getJsonName() {
		return null;
	}

	@Override
	public Spanned getShowDes() {
		return null;
	}

	@Override
	public String getSDCardDir() {
		return null;
	}

}
