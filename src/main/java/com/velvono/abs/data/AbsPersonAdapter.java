/*
 * Renders AbsPerson entries into grid or list rows, using the person_item layout unless
 * setLayoutID changes it. A holder of looked-up child views is stored in each row's tag so that
 * recycled rows skip the lookups. getView fetches the entry, and initView fills the icon, name,
 * two optional extra texts, a hint image and a numeric hint. setonItemClick opens the tapped
 * entry's detail.
 */
package com.velvono.abs.data;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsAdapter;
import com.velvono.abs.AbsPerson;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

public class AbsPersonAdapter extends AbsAdapter {

	protected int mLayoutID = R.layout.person_item;

	public AbsPersonAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * Takes effect only for rows inflated afterwards; recycled rows keep the layout they were
	 * built with.
	 */
	public void setLayoutID(int id) {
		mLayoutID = id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbsPerson person = (AbsPerson) mItems.get(position);
		return initView(person, convertView);
	}

	protected View initView(AbsPerson person, View convertView) {
		View view = convertView;
		Hold hold;
		if (view == null) {
			view = mInflater.inflate(mLayoutID, null);
			hold = new Hold();
			hold.icon = (ImageView) view.findViewById(R.id.icon);
			hold.hint = (TextView) view.findViewById(R.id.txt_hint);
			hold.imgHint = (ImageView) view.findViewById(R.id.img_hint);
			hold.name = (TextView) view.findViewById(R.id.name);
			// Layouts without a name view fall back to the label view, and either one must exist,
			// because setText is called on it without a check.
			if (hold.name == null) {
				hold.name = (TextView) view.findViewById(R.id.label);
			}
			hold.exif = (TextView) view.findViewById(R.id.exif);
			view.setTag(hold);
			hold.exif2 = (TextView) view.findViewById(R.id.winrate);
		} else {
			hold = ((Hold) view.getTag());
		}

		// With a null entry the row keeps whatever a recycled view showed before.
		if (person != null) {
			hold.icon.setImageBitmap(person.getAvatar(mContext));
			hold.name.setText(person.getShowName());
			Spanned span = person.getNameExifs();
			Utils.setGone(hold.exif, span == null);
			if (span != null) {
				hold.exif.setText(span);
			}
			span = person.getNameExifs2();
			Utils.setGone(hold.exif2, span == null);
			if (span != null) {
				hold.exif2.setText(span);
			}

			// The image is set only when an icon id exists and the layout has the view; with id 0
			// the view is hidden instead.
			if (person.hintIcon != 0 && hold.imgHint != null) {
				hold.imgHint.setImageResource(person.hintIcon);
			}
			Utils.setGone(hold.imgHint, person.hintIcon == 0);

			// Float.MIN_VALUE is the smallest positive float, so the hint is hidden for zero or
			// negative values and shown for any positive one, e.g. "2000.0" for an item priced
			// 2000.
			Utils.setGone(hold.hint, person.mCompareFloat <= Float.MIN_VALUE);
			if (hold.hint != null) {
				hold.hint.setText(person.mCompareFloat + "");
			}
		}
		return view;
	}

	public void setonItemClick(GridView grid, final Context ctx) {
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				AbsPerson person = (AbsPerson) getItem(position);
				person.viewDetail(ctx);
			}
		});
	}

}
