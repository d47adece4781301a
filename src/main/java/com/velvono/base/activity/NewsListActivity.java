package com.velvono.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.news.NewsMgr;
import com.velvono.base.fragment.strategy.NewsListFragment;
import com.velvono.common.R;

public class NewsListActivity extends AbsActivity {
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_NEWS_LIST = 2;
    /**
     * The manager is handed over through a static, so view() must run before the activity starts;
     * after a process restart it is gone and the screen closes.
     */
    private static NewsMgr mMgr;

    public static void view(Context ctx, NewsMgr mgr) {
        view(ctx, mgr, TYPE_NEWS_LIST);
    }

    public static void view(Context ctx, NewsMgr mgr, int viewType) {
        mMgr = mgr;
        Intent intent = new Intent(ctx, NewsListActivity.class);
        intent.putExtra("view_type", viewType);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list fragment is built afresh below; a restored one would come back without its
        // manager.
        super.onCreate(null);
        if (mMgr == null) {
            finish();
            return;
        }
        // With no view_type extra the screen falls back to the news list type.
        int viewType = getIntent().getIntExtra("view_type", TYPE_NEWS_LIST);
        setContentView(R.layout.abs_fragment);
        NewsListFragment f = new NewsListFragment();
        f.setSearchHint(null);
        f.mMgr = mMgr;
        // This changes mNewsType on the passed-in manager itself, so the change stays on that
        // object after this screen.
        mMgr.mNewsType = viewType;
        addFragment(R.id.contain_fragment, f);
    }
}
