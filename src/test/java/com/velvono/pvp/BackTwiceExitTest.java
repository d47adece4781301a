/*
 * Drives the main screen with Back presses. A first press only toasts a warning. A press after the
 * two-second window warns again instead of exiting. A second press inside the window finishes the
 * activity and kills the process.
 */
package com.velvono.pvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Main screen: Back once only warns; a second Back within two seconds ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BackTwiceExitTest {

    /**
     * Sends a down event and then an up event, so the activity sees one complete Back press.
     */
    private static void back(PersonSelectActivity act) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        PersonSelectActivity act = Robolectric.buildActivity(PersonSelectActivity.class).setup().get();

        back(act);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());

        // too late: it only warns again
        Thread.sleep(2100);
        // At 2100 ms this press falls outside the two-second window, so it opens a new window
        // instead of exiting.
        back(act);
        assertFalse(act.isFinishing());

        // The third press comes right after the second, inside its window, so this one exits.
        back(act);
        assertTrue(act.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
