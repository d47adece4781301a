/*
 * Checks that a gift list loads as empty when its stored online config value is not JSON. The
 * value is written into the config preferences before the list is built and reloaded.
 */
package com.velvono.base.ui;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The strategy list's gift list, which the online config may replace. */
@RunWith(RobolectricTestRunner.class)
public class StrategyListTest {

    @Test
    public void giftListWithAConfigThatIsNotJsonIsEmpty() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The preferences file name includes the host's package name, so the list built in this
        // host reads this value.
        host.getSharedPreferences("onlineconfig_agent_online_setting_" + host.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString("link_list_libao", "not json").commit();
        StrategyListView list = new StrategyListView(host);
        list.initNewsView(0, host, null);
        list.reload("微信礼包");
        // Page 1 of the reloaded list holds no items.
        assertEquals(0, list.load(1).size());
    }
}
