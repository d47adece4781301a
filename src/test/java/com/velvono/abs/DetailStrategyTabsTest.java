/*
 * Opens a hero's detail screen from a plain host activity, then rebuilds its strategy tabs with no
 * item manager. It checks that the tab count follows the managers passed in. It also checks that
 * each tab's fragment holds a manager whose strategy title is that tab's title.
 */
package com.velvono.abs;

import android.app.Activity;

import com.velvono.base.fragment.UMShareFragment;
import com.velvono.common.R;
import com.velvono.pvp.PersonDetailActivity;
import com.velvono.pvp.data.DataParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The shared-strategy tabs of a detail screen (build, skills, runes), one per manager there is. */
@RunWith(RobolectricTestRunner.class)
public class DetailStrategyTabsTest {

    @Test
    public void eachTabShowsTheStrategiesItsTitleNames() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        DataParse parse = DataParse.instance(host);
        // viewDetail only starts PersonDetailActivity. The recorded intent is built into the
        // detail screen below.
        parse.getHero("ironhide").viewDetail(host);
        PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // a flavour with no gear builds has no item manager
        detail.initUMStrategyFragment(R.id.m_creative, null, parse.mAbilityMgr, parse.mRuneMgr, detail.getInfo());
        // Drains the main looper so the fragments added by initUMStrategyFragment exist before
        // they are read.
        ShadowLooper.idleMainLooper();
        // Two tabs: one for the ability manager and one for the rune manager, with the null item
        // manager getting none.
        assertEquals(2, detail.mStrategyTitles.length);
        for (int i = 0; i < detail.mStrategyTitles.length; i++) {
            // Tabs are fetched by position, so title i must match the manager of fragment i.
            UMShareFragment tab = (UMShareFragment) detail.mStrategyFragment.getFragmentFromMap(i);
            assertEquals(detail.mStrategyTitles[i], tab.mMgr.getStrategyTitle());
        }
    }
}
