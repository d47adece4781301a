/*
 * Builds the About screen fresh for each check and reads the results from its views, window flags
 * and Robolectric shadows. The checks cover the version line against the package manager, the
 * chosen background as seen on the main screen and on a new About screen, the full-screen setting
 * on screens built after the toggle, and the rate link with and without an app that handles the
 * market intent. Settings last across tests, so the background test and the full-screen test put
 * their values back.
 */
package com.velvono.pvp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velvono.common.R;
import com.velvono.common.utils.ConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The About screen's own jobs: version line, background style, full screen, rating in the market. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    private static AboutActivity about() {
        // Each call builds and resumes a new instance, so stored settings are read again every
        // time.
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static int background(Activity act) {
        // Reads, through the drawable's shadow, which resource the root background was created
        // from.
        return shadowOf(act.findViewById(R.id.rootId).getBackground()).getCreatedFromResId();
    }

    private static boolean fullScreen(Activity act) {
        // True when the window carries FLAG_FULLSCREEN.
        return (act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void versionLineNamesTheInstalledVersion() throws Exception {
        AboutActivity about = about();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        String shown = ((TextView) about.findViewById(R.id.text_version)).getText().toString();
        // The expected prefix is built from the installed versionName, so the test does not depend
        // on the version number.
        assertTrue(shown, shown.startsWith("Hero Guide v" + version));
    }

    @Test
    public void chosenBackgroundStyleShowsWhenTheMainScreenReturnsAndIsKept() {
        ActivityController<PersonSelectActivity> main = Robolectric.buildActivity(PersonSelectActivity.class).setup();
        main.get().findViewById(R.id.btn_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // Main is paused and stopped as if covered by About, so the restart and resume below run
        // its return path.
        main.pause().stop();

        String before = ConfigHelper.GetInstance(about).loadKey("style_bg");
        ((ViewGroup) about.findViewById(R.id.contain_styles)).getChildAt(4).performClick();
        assertEquals("壁纸设置成功,好用的话记得抽空评论5星哈。", ShadowToast.getTextOfLatestToast());
        about.finish();
        main.restart().resume();
        assertEquals(R.drawable.bg_sand_yellow_tile, background(main.get()));
        // Both the returning main screen and a newly built About screen show it, so the choice is
        // stored and not only applied to the open screen.
        assertEquals(R.drawable.bg_sand_yellow_tile, background(about()));
        // the setting outlives this test: leave it as found
        ConfigHelper.GetInstance(about).saveKey("style_bg", before);
        ConfigHelper.GetInstance(about).commit();
    }

    @Test
    public void fullScreenToggleTakesEffectOnScreensOpenedAfterIt() {
        ToggleButton toggle = (ToggleButton) about().findViewById(R.id.toggle_fullscreen);
        // The toggle starts unchecked; the test turns it on, checks a new screen, then turns it
        // off again so later tests see normal windows.
        assertFalse(toggle.isChecked());
        toggle.performClick();

        AboutActivity next = about();
        // Only screens built after the toggle are checked for the flag.
        assertTrue(fullScreen(next));
        toggle = (ToggleButton) next.findViewById(R.id.toggle_fullscreen);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(fullScreen(about()));
    }

    @Test
    public void rateOpensThisAppsMarketPageOrSaysThereIsNoMarket() {
        AboutActivity about = about();
        about.findViewById(R.id.text_comment).performClick();
        // With no app able to handle the market intent, nothing is started and a toast is shown
        // instead.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals("未找到合适的市场软件", ShadowToast.getTextOfLatestToast());

        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + about.getPackageName()));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market";
        market.activityInfo.name = "Store";
        // Registering a handler for the exact market URI of this package makes the same tap start
        // that intent.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(page, market);
        about.findViewById(R.id.text_comment).performClick();
        assertEquals(page.getData(), shadowOf(about).getNextStartedActivity().getData());
    }
}
