/*
 * Shows one item's details. The key comes from the launching intent, and the item is looked up
 * either in a manager handed over through a static field or in the shared DataParse item manager.
 * The item then fills a tree view and a change-log group. When a handed-over manager's item
 * differs in prop or name from the shared manager's item with the same key, a button is exposed
 * that opens the shared one. Clicks are routed to back, share, the equipment simulator or that
 * other item.
 */
package com.velvono.pvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsMainActivity;
import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.base.activity.EquimentSimulateActivity;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.ui.GroupTextView;
import com.velvono.common.ui.ItemTreeView;
import com.velvono.common.umeng.UMengShareUtil;
import com.velvono.common.utils.Utils;
import com.velvono.mobilelegends.R;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Item;

public class ItemDetailActivity extends AbsActivity implements View.OnClickListener {
    private String mKey;
    /**
     * Static hand-off from viewActivity to onCreate and onClick. It is shared by every instance,
     * so the latest launch decides which manager is used, and null means the shared DataParse item
     * manager.
     */
    private static AbsPersonMgr mItemMgr;
    private Item mItemOld;

    public static void viewActivity(Context c, String key) {
        Intent i = new Intent(c, ItemDetailActivity.class);
        i.putExtra("key", key);
        // Cleared so a manager left by an earlier launch through the other overload is not reused.
        mItemMgr = null;
        c.startActivity(i);
    }

    public static void viewActivity(Context c, AbsPersonMgr itemMgr, String key) {
        Intent i = new Intent(c, ItemDetailActivity.class);
        i.putExtra("key", key);
        mItemMgr = itemMgr;
        c.startActivity(i);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_detail);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(com.velvono.international.R.id.btn_prev).setOnClickListener(this);
        findViewById(com.velvono.international.R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_equiment).setOnClickListener(this);

        Intent i = getIntent();
        mKey = i.getExtras().getString("key");
        // Same fallback rule as in onClick: a handed-over manager wins, otherwise the shared one
        // is used.
        AbsPersonMgr itemMgr = mItemMgr == null ? DataParse.instance(mThis).mItemMgr : mItemMgr;
        Item item = (Item) itemMgr.getByKey(mKey);
        ItemTreeView treeview = (ItemTreeView) findViewById(R.id.item_tree);
        treeview.mOnItemSelectedLister = new ItemTreeView.onItemSelectedListener() {
            @Override
            public void onItemSelected(AbsPerson item) {
                // Opens a comment preview keyed by the tapped tree node's key, not by the item
                // this screen was opened for.
                CommentPreView.find(mThis).init(
                        item.mKey,
                        item.getShowName() + " 经验交流").show();
            }
        };

        // The comparison item is fetched only when a custom manager was given. Otherwise mItemOld
        // stays null and the old-view button is left untouched.
        if (mItemMgr != null) {
            mItemOld = (Item) DataParse.instance(mThis).mItemMgr.getByKey(item.mKey);
        }
        // Both prop and name are compared, so a difference in either one is enough.
        if (mItemOld != null
                && (!item.mProp.equals(mItemOld.mProp) || !item.mName
                .equals(mItemOld.mName))) {
            // The click listener is attached only in this differing case, so onClick's
            // btn_view_old branch cannot fire otherwise.
            Utils.setGone(findViewById(R.id.btn_view_old), false);
            findViewById(R.id.btn_view_old).setOnClickListener(this);
        }

        treeview.init(item, itemMgr);
        findViewById(com.velvono.international.R.id.btn_share).setOnClickListener(this);

        GroupTextView mLogChange = (GroupTextView) findViewById(com.velvono.international.R.id.group_log_change);
        mLogChange.setTitle("版本调整");
        mLogChange.initView(item.logChange, com.velvono.international.R.layout.group_text_item);
    }

    @Override
    public void onClick(View view) {
        // Each id is tested in turn rather than with else-if; the ids differ, so at most one
        // branch acts per click.
        if (view.getId() == R.id.btn_equiment) {
            EquimentSimulateActivity.view(mThis,
                    mItemMgr == null ? DataParse.instance(mThis).mItemMgr : mItemMgr,
                    AbsMainActivity.itemTitle, AbsMainActivity.itemCount);
        }
        if (view.getId() == R.id.btn_back) {
            finish();
        }
        if (view.getId() == com.velvono.international.R.id.btn_share) {
            UMengShareUtil.tackScreenAndShare(mThis);
        }
        if (view.getId() == R.id.btn_view_old) {
            // Guards the click path for when no differing item was found.
            if (mItemOld != null) {
                mItemOld.viewDetail(mThis);
            }
        }
    }
}
