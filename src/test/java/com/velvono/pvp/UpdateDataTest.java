/*
 * Checks the data update end to end under Robolectric with native graphics, with pages served
 * through WebStandIn. The first test opens the update screen from a plain host Activity, polls its
 * log list until the update ends, then reads heroes.json back and checks one hero field by field.
 * The second test starts the same screen, waits for the update's thread to finish, and destroys
 * the screen before the main looper runs the progress lines that thread queued.
 */
package com.velvono.pvp;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import com.velvono.abs.AbsUpdateActivity;
import com.velvono.international.R;
import com.velvono.pvp.data.Person;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import webstandin.WebStandIn;

import static com.velvono.pvp.DataFilesTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The data update that About's "update data" link opens: the hero list rebuilt from the tier list
 * and review pages of the web stand-in (stubs/web/www/onlinefanatic.com), saved to heroes.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateDataTest {

    @Test
    public void heroListIsRebuiltFromTheTierListAndTheReviewPages() throws Exception {
        WebStandIn.start();
        Activity host = Robolectric.setupActivity(Activity.class);
        // native graphics set up on this thread before the update's thread decodes (as Start does)
        BitmapFactory.decodeResource(host.getResources(), R.drawable.ic_null);
        UpdateActivity.view(host);
        ShadowLooper.idleMainLooper();
        // The log is read from the screen that DataFilesTest.next finds as started from host, and
        // the wait below expects the final message in row 0, the top of the list.
        ListView log = (ListView) next(host, UpdateActivity.class).findViewById(R.id.list_log);
        // Polls at most 600 times at 50 ms, about 30 s, and idles the main looper each round so
        // lines posted by the update's thread reach the adapter; a timeout only ends the loop, and
        // the assertion below then fails.
        for (int i = 0; i < 600 && !"更新成功,返回后生效".equals(log.getAdapter().getItem(0)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // All rows are joined so that a failed assertion prints the whole log as its message.
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < log.getAdapter().getCount(); i++) {
            lines.append(log.getAdapter().getItem(i)).append('\n');
        }
        // every hero, ability icon and picture was read: no line reports a failure
        assertTrue(lines.toString(), lines.indexOf("更新成功") == 0 && lines.indexOf("失败") < 0 && lines.indexOf("错误") < 0);

        // This is the update's output, read from the directory Person reports and decoded as
        // UTF-8.
        JSONArray heroes = new JSONArray(new String(Files.readAllBytes(
                new File(new Person().dirSDCardJson(), "heroes.json").toPath()), "UTF-8"));
        // The test expects four heroes and checks the first and last by name; index 1 is the hero
        // checked in detail.
        assertEquals(4, heroes.length());
        JSONObject lyss = heroes.getJSONObject(1);
        assertEquals("Garrow", heroes.getJSONObject(0).getString("name"));
        assertEquals("Sun", heroes.getJSONObject(3).getString("name"));
        assertEquals("LyssVane", lyss.getString("key"));
        assertEquals("Mage;Burst;Poke", lyss.getString("filter"));
        assertEquals("24000", lyss.getString("points"));
        assertEquals("499", lyss.getString("diamond"));
        assertEquals("http://onlinefanatic.com/wp-content/uploads/lyss-vane.png", lyss.getString("icon"));
        JSONArray abilities = lyss.getJSONArray("ability");
        assertEquals(4, abilities.length());
        assertEquals("Flare", abilities.getJSONObject(1).getString("name"));
        assertEquals("http://onlinefanatic.com/wp-content/uploads/lyss-vane-2.png", abilities.getJSONObject(1).getString("icon"));
        assertTrue(abilities.getJSONObject(1).getString("effect").startsWith("Deals300(+90%MagicPower)"));
        // Grow values are read as numbers, while points, diamond and base are compared as strings.
        assertEquals(8, lyss.getJSONArray("grow").getJSONObject(1).getInt("value"));
        assertEquals("HP", lyss.getJSONArray("attribute").getJSONObject(0).getString("name"));
        assertEquals("2380", lyss.getJSONArray("attribute").getJSONObject(0).getString("base"));
        assertTrue(lyss.getJSONArray("tip").toString(), lyss.getJSONArray("tip").getJSONObject(0)
                .getString("value").contains("clears waves fast"));
        assertTrue(lyss.getString("background").contains("studied fire"));
    }

    @Test
    public void leavingWhileTheUpdateLogsItsProgressIsNoCrash() throws Exception {
        WebStandIn.start();
        Activity host = Robolectric.setupActivity(Activity.class);
        BitmapFactory.decodeResource(host.getResources(), R.drawable.ic_null);
        UpdateActivity.view(host);
        ShadowLooper.idleMainLooper();
        // the update starts as the screen is made; it logs its progress to the end, and the user
        // leaves before the lines are shown
        ActivityController<UpdateActivity> update = Robolectric.buildActivity(UpdateActivity.class,
                shadowOf(host).getNextStartedActivity()).create().start().resume();
        // Joins every live thread whose class name starts with AbsUpdateActivity's, such as its
        // nested classes, so the update has finished and its progress lines are queued but not yet
        // run.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(AbsUpdateActivity.class.getName())) {
                t.join();
            }
        }
        // The screen is destroyed before the looper is idled, so the queued lines run after it is
        // gone; the test passes if nothing throws.
        update.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
