/*
 * Tests the article screen opened from a news list built on MobileLegendsNewsMgr. One test checks
 * that a comment stays with its own article, one that the screens survive rotation and close after
 * their statics are cleared, and one that an item with no page still ends in loaded html. openList
 * starts WebStandIn and the list screen, open taps an article by name, and follow builds whichever
 * screen the application recorded as started. Each step therefore depends on the click just before
 * it.
 */
package com.velvono.base.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velvono.abs.news.NewsMgr;
import com.velvono.base.fragment.MobileLegendsNewsMgr;
import com.velvono.base.ui.MultiNewsListView;
import com.velvono.common.R;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.common.wallpapers.UMCommentListActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import webstandin.WebStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the article screen adds to the news list (served by the web stand-in): its comment bar keeps
 * each article's own comments.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsArticleExtrasTest {

    /**
     * Reads the next started intent from the application, so starts made from any activity are
     * seen. It fails with the class's simple name when none was recorded.
     */
    private static <T extends Activity> T follow(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not opened", next);
        // visible() also attaches the window, so the built screen's views report as shown.
        T act = Robolectric.buildActivity(cls, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    /** The news list screen (the News tab's list fragment) on mgr, once its first page shows. */
    private static MultiNewsListView openList(NewsMgr mgr) throws Exception {
        WebStandIn.start();
        NewsListActivity.view(Robolectric.buildActivity(Activity.class).setup().get(), mgr);
        MultiNewsListView list = (MultiNewsListView) follow(NewsListActivity.class).findViewById(R.id.list_strategy);
        // Polls at most 200 times, 50 ms apart, for the first page. The list is returned even if
        // it is still empty.
        for (int i = 0; i < 200 && list.getCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    /** Taps the article named name in list and builds the article screen it opens. */
    private static NewsWebViewActivity open(MultiNewsListView list, String name) {
        // Clicks every row whose mName equals name exactly, not only the first. With no match
        // nothing is clicked, and follow then fails its assertNotNull.
        for (int i = 0; i < list.getCount(); i++) {
            if (((NewsInfo) list.getAdapter().getItem(i)).mName.equals(name)) {
                list.getRefreshableView().performItemClick(null, i, i);
            }
        }
        return follow(NewsWebViewActivity.class);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void commentPostedOnAnArticleShowsInThatArticlesBarOnly() throws Exception {
        MultiNewsListView list = openList(new MobileLegendsNewsMgr("22"));
        // Opens the article and taps its comment bar, which leads to the comment list screen.
        open(list, "Ranked season 5 starts this week").findViewById(R.id.txt_comment).performClick();
        UMCommentListActivity comments = follow(UMCommentListActivity.class);
        // The new post button opens GridSelectActivity as a text input. Its OK button submits the
        // text as a comment on this article.
        comments.findViewById(R.id.umeng_comm_new_post_btn).performClick();
        GridSelectActivity input = follow(GridSelectActivity.class);
        ((EditText) input.findViewById(R.id.edit_text)).setText("Climbing starts now");
        input.findViewById(R.id.btn_ok).performClick();
        // Idles the looper so the posted comment is handled before the article is opened again.
        ShadowLooper.idleMainLooper();

        NewsWebViewActivity again = open(list, "Ranked season 5 starts this week");
        // The reopened bar ends with ':' followed by the posted text, and its count reads 1.
        assertTrue(text(again, R.id.txt_comment), text(again, R.id.txt_comment).endsWith(":Climbing starts now"));
        assertEquals("1", text(again, R.id.txt_comment_count));
        // The other article's bar still shows its own title and the Screenshot label, since
        // nothing was posted there.
        NewsWebViewActivity other = open(list, "Server maintenance on Friday");
        assertEquals("Server maintenance on Friday", text(other, R.id.txt_comment));
        assertEquals("Screenshot", text(other, R.id.txt_comment_count));
    }

    @Test
    public void listComesBackAfterRotationAndListAndArticleCloseAfterARestart() throws Exception {
        MultiNewsListView list = openList(new MobileLegendsNewsMgr("22"));
        Intent listIntent = ((Activity) list.getContext()).getIntent();
        Intent articleIntent = open(list, "Ranked season 5 starts this week").getIntent();
        // Builds a fresh list screen from the saved intent and recreates it as a rotation would.
        // Exactly one fragment afterwards means the list fragment was restored rather than added
        // again.
        ActivityController<NewsListActivity> rotated = Robolectric.buildActivity(NewsListActivity.class, listIntent).setup();
        rotated.recreate();
        assertEquals(1, rotated.get().getSupportFragmentManager().getFragments().size());

        // what a process restart leaves of the screens' statics: null
        ReflectionHelpers.setStaticField(NewsListActivity.class, "mMgr", null);
        // With mMgr null, the list screen has no manager to show and is already finishing once
        // setup returns.
        assertTrue(Robolectric.buildActivity(NewsListActivity.class, listIntent).setup().get().isFinishing());
        ReflectionHelpers.setStaticField(NewsWebViewActivity.class, "mNewsInfo", null);
        // Likewise, the article screen with a null mNewsInfo finishes during setup.
        assertTrue(Robolectric.buildActivity(NewsWebViewActivity.class, articleIntent).setup().get().isFinishing());
    }

    @Test
    public void articleWithNoPageStillFinishesLoading() throws Exception {
        WebStandIn.start();
        // Parses a single item that has only an id and a post_name, with no target_url.
        NewsInfo gone = new MobileLegendsNewsMgr("22").parse(new JSONArray("[{id:999,post_name:'Gone'}]"), "news").get(0);
        NewsWebViewActivity.view(Robolectric.buildActivity(Activity.class).setup().get(), gone);
        WebView web = (WebView) follow(NewsWebViewActivity.class).findViewById(R.id.webview);
        // Waits up to about five seconds for any loadDataWithBaseURL call. A non-null last call
        // shows that loading ended in html even for this item.
        for (int i = 0; i < 100 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(shadowOf(web).getLastLoadDataWithBaseURL());
    }
}
