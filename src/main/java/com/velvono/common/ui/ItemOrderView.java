/*
 * Shows each entry as a title with a total price, an optional description and a fixed set of
 * avatar slots in contain_add. initItemView clears every slot, then tags slots in order with
 * persons found from the "order" keys through the manager given to setItemMgr, adding up their
 * mValueToSum. showContianAdd then makes the tagged slots visible with their avatars. Clicking a
 * visible slot opens the tagged person's detail.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.common.R;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemOrderView extends GroupView {

    private AbsPersonMgr mMgr;

    public ItemOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemOrderView(Context context) {
        super(context);
    }

    public ItemOrderView(Context context, AttributeSet attrs, int defStyle) {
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
        // A new holder is built on every bind; three of its fields are then pointed at the ids
        // this layout uses.
        ItemHold hold = new ItemHold(groupView);
        hold.nick = (TextView) groupView.findViewById(R.id.txt_title);
        hold.commentContent = (TextView) groupView.findViewById(R.id.txt_des);
        hold.containInfos = (ViewGroup) groupView.findViewById(R.id.contain_add);

        for (int i = 0; i < hold.containInfos.getChildCount(); i++) {
            // Listeners are set again on each slot at every bind, replacing earlier ones; only
            // tagged slots are made visible, so clicks reach only slots that carry a person.
            hold.containInfos.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbsPerson item = (AbsPerson) v.getTag();
                    item.viewDetail(getContext());
                }
            });
        }
        // Clearing before tagging keeps slots from an earlier, longer order from holding old
        // persons.
        for (int i = 0; i < hold.containInfos.getChildCount(); i++) {
            View child = hold.containInfos.getChildAt(i);
            Utils.setGone(child, true);
            child.setTag(null);
        }// 清空

        if (Utils.exist(des)) {
            Utils.setGone(hold.commentContent, false);
            hold.commentContent.setText(Html.fromHtml(StyleUtil.formatNumber(des)));
        } else {
            Utils.setGone(hold.commentContent, true);
        }

        int priceTotal = 0;

        // A missing "order" shows no avatars; keys past the last child slot count in the price
        // but get no avatar.
        for (int i = 0; order != null && i < order.length(); i++) {
            String itemKey = order.optString(i);
            // Slot i always pairs with key i, so an unknown key leaves a gap; for example, keys
            // [a, x, b] with x unknown tag slots 0 and 2 and leave slot 1 hidden.
            View child = hold.containInfos.getChildAt(i);
            AbsPerson item = mMgr.getByKey(itemKey);
            if (item != null) {
                // For example, found persons worth 30 and 20 give priceTotal 50.
                priceTotal += item.mValueToSum;
                item.getAvatar(getContext());
                if (child != null)
                    child.setTag(item);
            }
        }

        String price = "";
        // The price suffix is added only for a positive total; a total of zero leaves the title as
        // the bare name.
        if (priceTotal > 0) {
            price = StyleUtil.getColorChengFont(" 总价 " + priceTotal, false);
        }

        hold.nick.setText(Html.fromHtml(name + price));

        showContianAdd(hold.containInfos);
    }

    /**
     * Shows the avatar of each slot tagged with a person and hides each untagged slot; this runs
     * after the tagging loop, so visibility follows this bind's order.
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
