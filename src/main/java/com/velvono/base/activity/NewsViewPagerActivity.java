/*
 * Shows groups of news managers in a pager, optionally with a comment preview. The view overloads
 * keep the groups and their titles in statics, wrapping a single group and title in one-element
 * lists, and pass the comment title and key as extras. onCreate adds the pager fragment and feeds
 * it group i with title i.
 */
package com.velvono.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.news.NewsMgr;
import com.velvono.base.fragment.strategy.BaseNewsMgrViewPagerFragment;
import com.velvono.common.R;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public class NewsViewPagerActivity extends AbsActivity {

    private static Vector<Vector<NewsMgr>> mGroupNewsMgr;
    private static Vector<String> mTitles;

    public static void view(Context ctx, Vector<Vector<NewsMgr>> group, Vector<String> titles) {
        // The shorter overloads pass an empty comment title and key.
        view(ctx, group, titles, "", "");
    }

    public static void view(Context ctx, Vector<NewsMgr> group, String titles) {
        view(ctx, group, titles, "", "");
    }

    public static void view(Context ctx, Vector<Vector<NewsMgr>> group, Vector<String> titles, String commentTitle, String commentKey) {
        Intent intent = new Intent(ctx, NewsViewPagerActivity.class);
        mGroupNewsMgr = group;
        mTitles = titles;
        intent.putExtra("comment_title", commentTitle);
        intent.putExtra("comment_key", commentKey);
        ctx.startActivity(intent);
    }

    public static void view(Context ctx, Vector<NewsMgr> group, String titles, String commentTitle, String commentKey) {
        mGroupNewsMgr = new Vector<>();
        mGroupNewsMgr.add(group);
        mTitles = new Vector<>();
        mTitles.add(titles);
        view(ctx, mGroupNewsMgr, mTitles, commentTitle, commentKey);
    }

    BaseNewsMgrViewPagerFragment fragment;

    /**
     * Subclasses can override this to supply another pager fragment; it runs before the fragment
     * is added and before the groups are handed over.
     */
    protected void initFragment() {
        fragment = new BaseNewsMgrViewPagerFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pager fragment is built afresh below; a restored one would come back without its
        // groups.
        super.onCreate(null);
        // After the process was restarted the statics are gone, so there is nothing to show.
        if (mGroupNewsMgr == null) {
            finish();
            return;
        }
        setContentView(R.layout.abs_fragment);
        initFragment();
        addFragment(R.id.contain_fragment, fragment);
        // Titles are read by the same index, so mTitles needs at least as many entries as there
        // are groups.
        for (int i = 0; i < mGroupNewsMgr.size(); i++) {
            fragment.addGroup(mGroupNewsMgr.get(i), mTitles.get(i));
        }
        String commentTitle = getIntent().getStringExtra("comment_title");
        String commentKey = getIntent().getStringExtra("comment_key");
        // The comment preview is shown only when both extras exist.
        if (Utils.exist(commentTitle) && Utils.exist(commentKey)) {
            CommentPreView.find(mThis).init(commentKey, commentTitle).show();
        }
    }
}
