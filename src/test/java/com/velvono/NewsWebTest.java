/*
 * Drives the News tab of the main screen under Robolectric. Start.launch builds the main screen,
 * and openNewsTab clicks the tab and waits for the list's first page. The tests then act on the
 * list with synthetic touches and item clicks. Pages arrive from background loads, so each step
 * polls with waitFor, which sleeps and drains the main looper so that posted results reach the
 * views. find walks the decor view depth first to reach shown views without keeping references,
 * and names reads the titles the adapter holds for the assertions to compare.
 */
package com.velvono;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.velvono.base.activity.NewsListActivity;
import com.velvono.base.activity.NewsWebViewActivity;
import com.velvono.base.ui.EditTextAutoHide;
import com.velvono.base.ui.MultiNewsListView;
import com.velvono.common.R;
import com.velvono.common.ui.NewsInfo;
import com.velvono.pvp.PersonSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News tab (paging, pull to reload, article) and news search against the pages of the web stand-in
 * (stubs/web/www).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsWebTest {

    /**
     * Polls done at most 200 times, 50 ms apart (about ten seconds), idling the main looper after
     * each sleep so that callbacks posted from loader threads run. On timeout it returns quietly,
     * and the assertion that follows fails instead.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The first shown view of that type (and id, when one is given), depth first. */
    private static <T extends View> T find(View v, Class<T> type) {
        // View.NO_ID makes the id check pass for any view, so only the type and isShown decide.
        return find(v, type, View.NO_ID);
    }

    /**
     * Tests v before its children, so a matching group wins over matching descendants. isShown
     * also requires every ancestor to be visible, so nothing under a hidden view can match.
     * Returns null when nothing matches.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type, int id) {
        if (type.isInstance(v) && v.isShown() && (id == View.NO_ID || v.getId() == id)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects each adapter item's shown name as a String, in adapter order, including rows
     * scrolled off screen. Every item is cast to NewsInfo.
     */
    private static List<String> names(MultiNewsListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((NewsInfo) list.getAdapter().getItem(i)).getShowName().toString());
        }
        return names;
    }

    /** A finger moving across the list from y0 to y1 and lifting. */
    private static void drag(View list, float y0, float y1) throws Exception {
        // All events share the down time t. The ten moves step evenly: from y0=795 to y1=0 each
        // step is -79.5 px, so the first move lands at 715.5. The up comes 1000 ms after the down,
        // at x fixed in the middle of the list.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y1, 0));
        // Gives the list's reaction to the gesture, such as a page request or a refresh, time to
        // post back.
        Start.settle();
    }

    /**
     * Returns the first shown MultiNewsListView after the tab click, once it holds at least one
     * item, so callers start from page 1.
     */
    private static MultiNewsListView openNewsTab(PersonSelectActivity main) throws Exception {
        main.getRightView("News").performClick();
        Start.settle();
        final MultiNewsListView list = find(main.getWindow().getDecorView(), MultiNewsListView.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        return list;
    }

    @Test
    public void newsTabListsPagesAndOpensArticle() throws Exception {
        PersonSelectActivity main = Start.launch();
        final MultiNewsListView list = openNewsTab(main);
        List<String> page1 = names(list);
        assertEquals(10, page1.size());
        assertEquals("Patch notes: balance update 1.2.10", page1.get(0));

        // the user drags the list up to its last item: page 2 (4 items) follows
        drag(list, list.getHeight() - 5, 0);
        // Waits for page 2 to be appended. The count must then be 14 (10 + 4), and row 13, the
        // last one, comes from page 2.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 10;
            }
        });
        assertEquals(14, list.getCount());
        assertEquals("Developer notes: matchmaking changes", names(list).get(13));

        // back at the top, a pull down reloads page 1 alone
        for (int i = 0; i < 5 && list.getRefreshableView().getFirstVisiblePosition() > 0; i++) {
            // Drags down up to five times, while the first visible row is not 0, so that the final
            // pull starts with the list at its top.
            drag(list, 5, list.getHeight() - 5);
        }
        // With the list at row 0, this pull is the one that triggers the reload.
        drag(list, 5, list.getHeight() - 5);
        // Requires both that the refresh has ended and that the count is back to 10. Page 2's rows
        // are dropped, not kept, and the titles must equal the first load's.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !list.isRefreshing() && list.getCount() == 10;
            }
        });
        assertEquals(page1, names(list));

        // The row click starts the article screen from main. Robolectric only records the intent,
        // so the test builds NewsWebViewActivity itself from it.
        list.getRefreshableView().performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        NewsWebViewActivity article = Robolectric.buildActivity(NewsWebViewActivity.class, open).setup().get();
        final WebView web = (WebView) article.findViewById(R.id.webview);
        // The article html reaches the WebView through loadDataWithBaseURL. The shadow keeps the
        // last such call, which stays null until the load is done.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("lowers the cooldown of several crowd control skills"));
        // getHtmlFormated cuts the page's menu (between its two markers) away
        assertFalse(html, html.contains("Home | News | Heroes"));
    }

    /**
     * Opens search from the news tab, types a query, presses the keyboard's Search key and checks
     * the merged result list.
     */
    @Test
    public void searchListsBothSources() throws Exception {
        PersonSelectActivity main = Start.launch();
        openNewsTab(main);
        // grid_panel is looked up among shown views only, and the img of its first child is
        // clicked to open the search box.
        View panel = find(main.getWindow().getDecorView(), View.class, R.id.grid_panel);
        ((ViewGroup) panel).getChildAt(0).findViewById(R.id.img).performClick();
        EditTextAutoHide search = find(main.getWindow().getDecorView(), EditTextAutoHide.class);
        search.setText("guide");
        // the soft keyboard's Search key
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The Search key starts NewsListActivity. The test builds that screen from the recorded
        // intent.
        Intent results = shadowOf(main).getNextStartedActivity();
        NewsListActivity screen = Robolectric.buildActivity(NewsListActivity.class, results).setup().get();
        Start.settle();
        final MultiNewsListView list = find(screen.getWindow().getDecorView(), MultiNewsListView.class);
        // Waits for five rows, the size of the combined first page that the next assertion
        // compares.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() >= 5;
            }
        });
        // toutiao newest first (its video and foreign-host items dropped), then yidian's news items
        assertEquals(Arrays.asList("Tank guide: hold the line for your team", "Support guide: vision and timing",
                "图集(2) Item builds guide", "Beginner guide: your first ten matches", "Guide: reading the mini map"),
                names(list));

        // the list's next page (these five fit the screen, so no scroll asks for it): yidian's page 2
        assertEquals("Guide: last hits under your tower", list.load(2).get(0).mName);
    }
}
