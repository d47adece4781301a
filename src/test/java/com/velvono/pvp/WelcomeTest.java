package com.velvono.pvp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash: a user who leaves it while it loads is not brought back by the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void splashLeftWhileLoadingOpensNothing() throws Exception {
        ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class).setup();
        welcome.pause().stop();
        // Gives the loading 60 × 50 ms = 3 s, idling the main looper so whatever it posts runs.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Leaving must cancel the jump to the main screen.
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }
}
