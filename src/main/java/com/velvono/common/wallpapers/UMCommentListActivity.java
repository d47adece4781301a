/*
 * Hosts a ShareMessageFragment for a message key passed as an intent extra. All launchers put
 * "key" and "title", and the hint is added only when non-empty, but onCreate reads only "key".
 */
package com.velvono.common.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvono.abs.AbsActivity;
import com.velvono.base.fragment.strategy.ShareMessageFragment;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

public class UMCommentListActivity extends AbsActivity {

    private String TAG = "UMCommentListActivity";

    public UMCommentListActivity() {
    }

    /**
     * The comment count is not used; this overload forwards with a null hint, so no hint extra is
     * added.
     */
    public static void viewActivity(Context ctx, String key, String title, int comment) {
        viewActivity(ctx, key, title, null);
    }

    /**
     * Opens the list under the fixed key feed_back_item with a fixed title, always putting the
     * hint extra.
     */
    public static void viewFeedBack(Context ctx, String hint) {
        Intent i = new Intent(ctx, UMCommentListActivity.class);
        i.putExtra("key", "feed_back_item");
        i.putExtra("title", "\u9519\u8bef\u53cd\u9988");
        i.putExtra("hint", hint);
        ctx.startActivity(i);

    }

    public static void viewActivity(Context ctx, String key, String title) {
        viewActivity(ctx, key, title, null);
    }

    public static void viewActivity(Context ctx, String key, String title, String hint) {
        Intent i = new Intent(ctx, UMCommentListActivity.class);
        i.putExtra("key", key);
        i.putExtra("title", title);
        if (Utils.exist(hint)) {
            i.putExtra("hint", hint);
        }
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umcomment_activity);
        final ShareMessageFragment msg = new ShareMessageFragment();
        // The fragment must be initialised with the key before it is added to the container.
        msg.init(getIntent().getStringExtra("key"));
        this.addFragment(R.id.contain_fragment, msg);
    }
}
