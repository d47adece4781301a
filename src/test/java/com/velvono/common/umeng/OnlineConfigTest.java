package com.velvono.common.umeng;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.wallpapers.CustomDialogActivity;
import com.velvono.pvp.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import webstandin.WebStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The About screen asks for the online config (UMeng online config stand-in, served by the web
 * stand-in); "check update" then offers the newer version the served update_info_newest names,
 * and nothing to an app whose version is already higher.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    @Test
    public void servedNewestVersionIsOfferedByCheckUpdate() throws Exception {
        // Serves the online config that the About screen fetches.
        WebStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The config arrives in the background after About is created. Poll for up to 400 × 50 ms
        // = 20 s; if it never arrives, the assertion below reports it.
        for (int i = 0; i < 400 && UMengUtil.loadUmConfigure(app, "update_info_newest").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Runs whatever the fetch posted to the main thread before the button is pressed.
        ShadowLooper.idleMainLooper();

        about.findViewById(R.id.btn_check_update).performClick();

        // Takes the next started screen off the queue, so the second check starts from an empty
        // queue.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("check update offered nothing (the app's versionName is compared with 2.0)", started);
        assertEquals(CustomDialogActivity.class.getName(), started.getComponent().getClassName());
        CustomDialogActivity dialog = Robolectric.buildActivity(CustomDialogActivity.class, started).setup().get();
        // stubs/web/www/oc.umeng.com/v1/online_config@appkey=localappkey: version 2.0, content "*Faster news list*..."
        assertTrue(((TextView) dialog.findViewById(R.id.txt_title)).getText().toString().endsWith("2.0"));
        assertTrue(((TextView) dialog.findViewById(R.id.txt_content)).getText().toString().contains("\n*Faster news list"));

        // an app already at 10.0 is newer than 2.0: nothing is offered
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "10.0";
        about.findViewById(R.id.btn_check_update).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
