/*
 * Shows each entry as a titled row with an icon for a person, found through the manager given to
 * setItemMgr. A row whose person is found opens that person's detail on click. The lookup uses
 * "key" when present and otherwise matches on "name".
 */
package com.velvono.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

import org.json.JSONObject;

public class ItemListView extends GroupView {

    private AbsPersonMgr mMgr;

    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemListView(Context context) {
        super(context);
    }

    public ItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemMgr(AbsPersonMgr mgr) {
        mMgr = mgr;
    }

    @Override
    protected void initItemView(final View view, JSONObject jobj) {
        String name = jobj.optString("name");
        String key = jobj.optString("key");
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(name);

        AbsPerson item;
        if (Utils.exist(key)) {
            item = mMgr.getByKey(key);
        } else {
            item = mMgr.getByName(name);
        }

        ImageView img = (ImageView) view.findViewById(R.id.icon);
        // The icon is shown even when no person is found; in that case it keeps whatever image it
        // already had, which on a reused row comes from the earlier bind.
        Utils.setGone(img, false);
        if (item != null) {
            img.setImageBitmap(item.getAvatar(getContext()));
        }

        // Only a found person sets a listener, and setting one replaces any listener the row kept
        // from an earlier bind.
        if (item != null) {
            final AbsPerson person = item;
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    person.viewDetail(getContext());
                }
            });
        }
    }

    /**
     * Shows the avatar of each child tagged with a person and hides each untagged child; every
     * child of vg must be an ImageView.
     */
    public void showContianAdd(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            ImageView view = (ImageView) vg.getChildAt(i);
            if (view.getTag() != null) {
                AbsPerson item = (AbsPerson) view.getTag();
                view.setImageBitmap(item.getAvatar(getContext()));
                Utils.setGone(view, false);
            } else {
                Utils.setGone(view, true);
            }
        }
    }
}
