/*
 * Shows a given list of heroes as a grid with a comment preview and a title. The caller's list,
 * title and comment key arrive through static fields set in view just before the activity starts,
 * not through the Intent. Tapping a cell opens that hero's detail screen.
 */
package com.velvono.pvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsPerson;
import com.velvono.abs.data.AbsPersonAdapter;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.utils.Utils;
import com.velvono.mobilelegends.R;

import java.util.Vector;

public class PersonFilteredActivity extends AbsActivity {
    /**
     * The static fields hold the most recent view call's arguments, so every open instance reads
     * whatever was set last.
     */
    private static Vector<AbsPerson> mPersons;
    private static String mTitle;
    private static String mCommentKey;

    public static void view(Context ctx, Vector<AbsPerson> persons, String title, String commentKey) {
        mPersons = persons;
        mTitle = title;
        mCommentKey = commentKey;
        Intent i = new Intent(ctx, PersonFilteredActivity.class);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_filter_activity);
        GridView grid = (GridView)findViewById(com.velvono.international.R.id.grid_selects);
        // Column width is a quarter of the display width, for example 1080 px gives 270 px.
        grid.setColumnWidth(Utils.getDisplayRect(mThis).right / 4);
        AbsPersonAdapter adapter = new AbsPersonAdapter(mThis);
        // Fills the adapter from the static list; the grid's click handler reads entries back by
        // position from this adapter.
        adapter.addItems(mPersons);
        grid.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        grid.setOnItemClickListener(new GridView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((AbsPerson) parent.getItemAtPosition(position)).viewDetail(mThis);
            }
        });

        // The comment preview is keyed by mCommentKey, while mTitle serves as both the preview
        // label and the visible heading.
        CommentPreView.find(mThis).init(mCommentKey, mTitle).show();
        TextView tv = (TextView)findViewById(com.velvono.international.R.id.txt_title);
        tv.setText(Html.fromHtml("Guide for Mobile Legends " + mTitle));
    }
}
