/*
 * Orders persons by mCompareFloat, highest first, through one shared comparator instance.
 */
package com.velvono.abs;

import android.content.Context;

import java.util.Comparator;

public class AbsPersonComparator implements Comparator<AbsPerson> {

	private Context mContext;
	private static AbsPersonComparator comparator = null;
	
	public static AbsPersonComparator getInstance(Context context){
		if ( comparator==null ){
			comparator = new AbsPersonComparator();
		}
		// Each call replaces the stored context with the caller's; compare never reads it.
		comparator.mContext = context;
		return comparator;
	}

	@Override
	public int compare(AbsPerson lhs, AbsPerson rhs) {
		// Passing rhs first reverses the order, so a person with 2.0 sorts before one with 1.0.
		return Float.compare(rhs.mCompareFloat , lhs.mCompareFloat);
	}

}
