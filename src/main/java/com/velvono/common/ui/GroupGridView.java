/*
 * Renders each group entry as a titled grid of persons. initItemView reads "name", "des" and an
 * "order" array of keys, looks each key up through the manager given to setItemMgr, and loads the
 * matches into a GridView adapter. The first bind of a row creates that adapter, stores it as the
 * row's tag and adds a click listener that opens the tapped person's detail. Later binds of the
 * same row reuse the tagged adapter and replace its contents. setItemMgr must be called before
 * data is bound, because every key lookup goes through the manager.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.abs.data.AbsPersonAdapter;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupGridView extends GroupView {

    private AbsPersonMgr mMgr;
    /**
     * Item layout given to each new adapter; a row whose adapter already exists keeps its old
     * layout, because the reuse branch does not set it again.
     */
    public int layoutID = R.layout.person_item;

    public GroupGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupGridView(Context context) {
        super(context);
    }

    public GroupGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemMgr(AbsPersonMgr mgr) {
        mMgr = mgr;
    }

    @Override
    protected void initItemView(View groupView, JSONObject jobj) {
        String name = jobj.optString("name");
        JSONArray order = jobj.optJSONArray("order");
        String des = jobj.optString("des");
        Vector<AbsPerson> persons = new Vector<AbsPerson>();
        // Keys that match no person are dropped, so an order of three keys with one unknown shows
        // two cells; a missing "order" gives an empty grid.
        if (order != null) {
            for (int i = 0; i < order.length(); i++) {
                String itemKey = order.optString(i);
                AbsPerson item = mMgr.getByKey(itemKey);

                if (item != null) {
                    persons.add(item);
                }
            }
        }

        // The tag records whether this row already has an adapter; GroupView reuses row views by
        // index, so this branch runs only on a row's first bind.
        if (groupView.getTag() == null) {
            GridView grid = (GridView) groupView.findViewById(R.id.grid);
            AbsPersonAdapter adatper = new AbsPersonAdapter(getContext());
            grid.setAdapter(adatper);
            adatper.setLayoutID(layoutID);
            adatper.addItems(persons);
            groupView.setTag(adatper);
            adatper.notifyDataSetChanged();
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AbsPerson p = (AbsPerson) parent.getAdapter().getItem(position);
                    p.viewDetail(getContext());
                }
            });
        } else {
            AbsPersonAdapter adapter = (AbsPersonAdapter) groupView.getTag();
            // Clearing the old persons before adding the new list keeps items from the previous
            // bind out of the grid.
            adapter.removeAll();
            adapter.addItems(persons);
            adapter.notifyDataSetChanged();
        }

        TextView txt_title = (TextView) groupView.findViewById(R.id.txt_title);
        txt_title.setText(Html.fromHtml(name));
        TextView txt_des = (TextView) groupView.findViewById(R.id.txt_des);
        txt_des.setText(Html.fromHtml(des));
    }

    /**
     * Shows the avatar of each child whose tag holds a person and hides each untagged child; every
     * child of vg must be an ImageView for the cast to succeed.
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
