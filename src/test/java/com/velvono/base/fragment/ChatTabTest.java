/*
 * Launches the main screen to check which first page the chat tab gets in its full and its simple
 * form. It then drives ItemPublishFragment.showSelect through GridSelectActivity. Only an option
 * carrying the index marker in the static option map must open a second picker, and that picker
 * lists area numbers. Picked values are captured through an onDoneListener into a one-element
 * array.
 */
package com.velvono.base.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.velvono.Start;
import com.velvono.base.fragment.strategy.ShareMessageFragment;
import com.velvono.base.fragment.strategy.SharePlayWithFragment;
import com.velvono.common.R;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.pvp.PersonSelectActivity;
import com.velvono.pvp.data.DataParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat tab (AbsMainActivity.initChatMain): its pages and the play-with publish pickers. */
@RunWith(RobolectricTestRunner.class)
public class ChatTabTest {

    @Test
    public void makeFriendPageIsThePlayWithPageOrAMessagePage() throws Exception {
        PersonSelectActivity main = Start.launch();
        // Adds the full chat tab into the content view.
        main.initChatMain(android.R.id.content, DataParse.instance(main).mPersonMgr);
        // a simple chat tab made while the full one is still being added
        ChatMainFragment simple = ChatMainFragment.newChatMainFragmentSimple();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, simple).commit();
        ShadowLooper.idleMainLooper();
        ChatMainFragment full = null;
        // Keeps the ChatMainFragment that is not simple. If several are found, the last one in the
        // list wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            full = f instanceof ChatMainFragment && f != simple ? (ChatMainFragment) f : full;
        }
        // The full tab's page 0 is the play-with page, while the simple tab's is a message page.
        assertTrue(full.getFragmentFromMap(0) instanceof SharePlayWithFragment);
        assertTrue(simple.getFragmentFromMap(0) instanceof ShareMessageFragment);
    }

    @Test
    public void onlyTheMarkedOptionOpensTheAreaPicker() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Replaces the static map, so this key offers two options split by ';'. Only the first
        // option carries the index marker.
        ItemPublishFragment.mInputToSelectMap = new HashMap<String, String>();
        ItemPublishFragment.mInputToSelectMap.put("游戏大区", "安卓微信index;体验服");
        // A one-element array, so the anonymous listener can store the value it receives.
        final String[] picked = new String[1];
        GridSelectActivity.onDoneListener done = new GridSelectActivity.onDoneListener() {
            @Override
            public void onDone(String value, int index) {
                picked[0] = value;
            }
        };
        // Opens the picker twice and taps option 0, then option 1. Each showSelect starts a new
        // GridSelectActivity, built here from the recorded intent.
        for (int option = 0; option < 2; option++) {
            ItemPublishFragment.showSelect("游戏大区", done, host);
            GridSelectActivity select = Robolectric.buildActivity(GridSelectActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            ((GridView) select.findViewById(R.id.grid_items)).performItemClick(null, option, option);
        }
        // The last value handed to done is the plain second option's text.
        assertEquals("体验服", picked[0]);
        // the marked one asked for its area number, in a picker that no one has answered
        assertEquals("安卓微信1区", shadowOf(host).getNextStartedActivity().getStringArrayExtra("items")[0]);
        // No other start is left recorded, so nothing besides the pickers above was opened.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
