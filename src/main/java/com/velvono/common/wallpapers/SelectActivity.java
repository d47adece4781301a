/*
 * Lets the user pick up to six items from a grid into a strip of thumbnails and returns that pick
 * to the caller. The caller must go through view(), which stores the source list and any
 * preselected keys in static fields before launching, because onCreate reads them from there
 * rather than from the intent. Saving copies the strip's items, in on-screen order, into the
 * static mDatasResult and finishes with RESULT_OK. The caller reads that field after the result
 * arrives. Cancel and an empty strip leave it null.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsAdapter;
import com.velvono.abs.AbsPerson;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public class SelectActivity extends AbsActivity implements View.OnClickListener {

    /**
     * Static hand-off of the saved selection: null until Save succeeds, and reset to null each
     * time the screen is created.
     */
    public static Vector<AbsPerson> mDatasResult;
    private static Vector<AbsPerson> mDatas;
    public static Vector<AbsPerson> mSelectedKeys;
    public static int mType;
    ViewGroup mVG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_activity);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancer).setOnClickListener(this);
        mVG = (ViewGroup) findViewById(R.id.contian_selected_item);
        GridView grid = (GridView) findViewById(R.id.grid_items);
        final SelectAdapter adapter = new SelectAdapter(mThis);
        grid.setAdapter(adapter);
        adapter.addItems(mDatas);
        // Clears any earlier result so a cancelled or back-pressed session cannot leak the
        // previous selection to the caller.
        mDatasResult = null;
        if (mSelectedKeys != null) {
            for (AbsPerson key : mSelectedKeys) {
                // Preselected keys are matched against the current data by mKey; a key with no
                // match yields null, and addItem then adds nothing.
                AbsPerson it = AbsPerson.getByKey(mDatas, key.mKey);
                addItem(mVG, it, mThis);
            }
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The strip holds at most six items; a tap on a seventh shows a toast and adds
                // nothing, and tapping a thumbnail in the strip frees a slot.
                if (mVG.getChildCount() >= 6) {
                    Utils.ToastShow(mThis, "\u6700\u591a6\u4ef6\u88c5\u5907,\u70b9\u51fb\u5df2\u9009\u4e2d\u7684\u88c5\u5907\u53ef\u4ee5\u5220\u9664.");
                } else {
                    addItem(mVG, (AbsPerson) adapter.getItem(position), mThis);
                }
            }
        });
    }

    /**
     * Adds a thumbnail of the item's avatar that is a fixed rect high and keeps the avatar's
     * aspect ratio. For example, with rect 60 and a 200x100 avatar the width is 60*200/100 = 120.
     * The item is stored as the view's tag, and onClick reads it back from there on Save.
     */
    public static void addItem(ViewGroup vg, AbsPerson item, Activity activity) {
        ImageView iv = new ImageView(activity);
        if (item == null) {
            return;
        }
        iv.setImageBitmap(item.getAvatar(activity));
        iv.setTag(item);
        int rect = (int) activity.getResources().getDimension(R.dimen.item_rect);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                rect * item.getAvatar(activity).getWidth()
                        / item.getAvatar(activity).getHeight(), rect);
        int pixgap = activity.getResources().getDimensionPixelSize(
                R.dimen.block_gap);
        lp.setMargins(0, pixgap, pixgap, pixgap);
        iv.setLayoutParams(lp);
        vg.addView(iv);
        // tapping a selected item removes it again
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
            }
        });
    }

    /**
     * Stores the inputs in static fields before starting, since onCreate reads mDatas and
     * mSelectedKeys rather than intent extras; request is the code the result comes back under.
     */
    public static void view(Activity ctx, Vector<AbsPerson> in,
            Vector<AbsPerson> selectedKeys, int request) {
        Intent i = new Intent(ctx, SelectActivity.class);
        mDatas = in;
        mSelectedKeys = selectedKeys;
        ctx.startActivityForResult(i, request);
    }

    public static class SelectAdapter extends AbsAdapter {

        public SelectAdapter(Context context) {
            super(context);
        }

        /**
         * Reuses the recycled row's Hold from its tag so the label and icon views are looked up
         * only once per inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Hold hold;
            AbsPerson personInfo = (AbsPerson) mItems.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.select_item, null);
                hold = new Hold();
                hold.lable = (TextView) convertView.findViewById(R.id.label);
                hold.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(hold);
            } else {
                hold = (Hold) convertView.getTag();
            }
            hold.icon.setImageBitmap(personInfo.getAvatar(mContext));
            hold.lable.setText(personInfo.getShowName());
            return convertView;
        }
    }

    /**
     * View holder shared by row layouts; this adapter fills only icon and lable.
     */
    public static class Hold {
        public ImageView icon;
        public TextView lable;
        public ViewGroup viewGroup;
        public View btnShare;
        public View btnDelete;
        public ImageView iconProp;
        public TextView txtComment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancer) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_save) {
            // Saving needs at least one selected item; otherwise a toast is shown and the screen
            // stays open with no result set.
            if (mVG.getChildCount() == 0) {
                Utils.ToastShow(mThis, "\u672a\u9009\u62e9\u4efb\u4f55\u88c5\u5907,\u65e0\u6cd5\u4fdd\u5b58");
                return;
            }
            Utils.ToastShow(mThis, "\u4fdd\u5b58\u6210\u529f");
            // Builds the result from the strip's children in order, so it keeps the order in which
            // items were added.
            mDatasResult = new Vector<AbsPerson>();
            for (int i = 0; i < mVG.getChildCount(); i++) {
                View view = mVG.getChildAt(i);
                mDatasResult.add((AbsPerson) view.getTag());
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
