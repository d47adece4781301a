/*
 * Looks up a fixed set of child views of one item view by id and keeps them in fields, together
 * with an AQuery bound to that view, so callers skip repeated lookups. Fields whose ids are absent
 * from the given layout stay null.
 */
package com.velvono.common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.velvono.common.R;

public class ItemHold {
    public ImageView image, btnReplyList, btnReply;
    public View contain_1, contain_2;
    public TextView nick, time, text, commentContent, viewAll, warn, hint, duration;
    public ViewGroup containInfos;
    public ImageView img_preview;
    public View contain_btns;
    public AQuery aquery;

    public ItemHold(View view) {
        image = (ImageView) view.findViewById(R.id.img_avatar);
        img_preview = (ImageView) view.findViewById(R.id.img_preview);
        warn = (TextView) view.findViewById(R.id.txt_warn);
        viewAll = (TextView) view.findViewById(R.id.txt_view_all);
        hint = (TextView) view.findViewById(R.id.txt_hint);
        duration = (TextView) view.findViewById(R.id.txt_duration);
        commentContent = (TextView) view.findViewById(R.id.txt_comment_content);
        nick = (TextView) view.findViewById(R.id.txt_name);
        time = (TextView) view.findViewById(R.id.txt_time);
        text = (TextView) view.findViewById(R.id.txt_des);
        btnReplyList = (ImageView) view.findViewById(R.id.btn_reply);
        btnReply = (ImageView) view.findViewById(R.id.img_reply);
        contain_btns = view.findViewById(R.id.contain_btns);
        containInfos = (ViewGroup) view.findViewById(R.id.contain_infos);

        // AQuery scoped to this item view, for helpers that address its children.
        aquery = new AQuery(view);
    }
}
