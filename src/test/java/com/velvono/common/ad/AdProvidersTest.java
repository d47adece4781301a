/*
 * Builds both ad managers on a plain activity and checks that each took its app id, and the second
 * also its native id, from its own section of the bundled ad configuration.
 */
package com.velvono.common.ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Ad providers take their ids from their own section of assets/configure/ad_configure.json.
 */
@RunWith(RobolectricTestRunner.class)
public class AdProvidersTest {

    @Test
    public void eachProviderReadsItsOwnSection() {
        Activity act = Robolectric.setupActivity(Activity.class);
        // Both are held as ADMgr, so the fields checked are declared on that base type.
        ADMgr admob = new ADAdmobMgr(act);
        ADMgr gdt = new ADGDTMgr(act);
        assertEquals("ca-app-pub-0000000000000000~0000000000", admob.mAPPID);
        assertEquals("1000000000", gdt.mAPPID);
        assertEquals("1000000000000003", gdt.mNativeID);
    }
}
