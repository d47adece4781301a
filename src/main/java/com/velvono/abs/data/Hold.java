/*
 * Plain holder for the view references of one list row; it has no logic, and every field starts
 * null until assigned.
 */
package com.velvono.abs.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class Hold {

	public TextView des;
	public ImageView icon;
	public ImageView iconProp;
	public TextView exif;
	public TextView exif2;
	public ViewGroup viewGroup;
	public View[] views;

	public TextView hint;
	public ImageView imgHint;
	public View btnShare;
	public View btnDelete;
	public TextView name;

}
