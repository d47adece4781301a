package com.velvono.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velvono.base.activity.NewsListActivity;
import com.velvono.base.fragment.MobileLegendsNewsMgr;
import com.velvono.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import webstandin.WebStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news list (NewsGridView on the PullToRefresh stand-in) of the news feed served by the web
 * stand-in: scrolling to its last item loads the next page, a pull at its top reloads page 1.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsGridViewTest {

    /** A finger moving from y0 to y1 across view and lifting. */
    private static void drag(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the list's loader thread to deliver, at most 20 s. */
    private static void waitForCount(NewsGridView list, int count) throws InterruptedException {
        for (int i = 0; i < 400 && list.getCount() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pagesOnLastItemAndReloadsOnPull() throws Exception {
        WebStandIn.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsListActivity.view(host, new MobileLegendsNewsMgr("22"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        NewsListActivity act = Robolectric.buildActivity(NewsListActivity.class, intent).setup().visible().get();
        NewsGridView list = (NewsGridView) act.findViewById(R.id.list_strategy);
        waitForCount(list, 1);
        int firstPage = list.getCount();
        assertTrue(firstPage > 0);
        Object firstItem = list.getAdapter().getItem(0);

        for (int i = 0; i < 5 && list.getCount() == firstPage; i++) {
            drag(list, list.getHeight() * 0.8f, list.getHeight() * 0.1f);
            waitForCount(list, firstPage + 1);
        }
        assertTrue("page 2 appended", list.getCount() > firstPage);

        for (int i = 0; i < 5 && list.getRefreshableView().getFirstVisiblePosition() > 0; i++) {
            drag(list, list.getHeight() * 0.1f, list.getHeight() * 0.9f);
        }
        drag(list, list.getHeight() * 0.1f, list.getHeight() * 0.9f);
        for (int i = 0; i < 400 && list.isRefreshing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(list.isRefreshing());
        assertEquals(firstPage, list.getCount());
        assertEquals(((NewsInfo) firstItem).mName, ((NewsInfo) list.getAdapter().getItem(0)).mName);
    }
}
