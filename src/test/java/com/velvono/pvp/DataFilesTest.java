/*
 * Checks the shipped hero, item and rune data as it reaches the screens: the main grids, a hero's
 * detail with its build and runes, the gear simulator's summed stats, parsing with odd remote
 * config values, and saved files taking priority over shipped ones. The static helpers waitFor,
 * find, texts, names and next are also imported by the other test classes. next takes one started
 * intent off Robolectric's queue, so each call builds the screen that the preceding click opened.
 */
package com.velvono.pvp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.Start;
import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.abs.DataParseUtil;
import com.velvono.base.activity.EquimentSimulateActivity;
import com.velvono.common.ui.GridViewGroup;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.international.R;
import com.velvono.pvp.data.Const;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Item;
import com.velvono.pvp.data.Person;
import com.velvono.pvp.data.Rune;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shipped data files (assets img/43210.jpg, img/43210.jpg.cache, json/runes.json), and the
 * saved copies that take their place, read through the app's own parsers and screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {

    /** Idles the main looper until the check holds (background loads post their results), at most ~5 s. */
    static boolean waitFor(Callable<Boolean> check) throws Exception {
        // 100 rounds of idling plus a 50 ms sleep give the limit of about five seconds. Idling
        // comes first so that a result posted by a background load lands before the check runs.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (check.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        // Returns false rather than throwing, so callers wrap the call in assertTrue.
        return false;
    }

    /** The first view of the given type under v. */
    static <T extends View> T find(View v, Class<T> type) {
        // Searches depth first, parent before children: v itself wins if it matches, then each
        // child subtree in index order; returns null when nothing in the tree matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // Start.visibleTexts appends the shown texts of v's tree to out. The assertions match
        // against that joined string, line by line.
        Start.visibleTexts(v, out);
        return out.toString();
    }

    static Set<String> names(Iterable<AbsPerson> persons) {
        // A set, so a name listed twice counts once; the size checks below count distinct names,
        // not grid entries.
        Set<String> result = new HashSet<String>();
        for (AbsPerson p : persons) {
            result.add(p.mName);
        }
        return result;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent from the shadow of from; if nothing was started it is null
        // and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click opened a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the target with the started intent itself, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void heroAndGearGridsFillFromTheDataFiles() throws Exception {
        PersonSelectActivity main = Start.launch();
        final GridViewGroup heroes = find(main.mHeroFragment.getView(), GridViewGroup.class);
        final GridViewGroup gear = find(main.mItemFragment.getView(), GridViewGroup.class);
        // Both grids start with header rows only; the loads are done once each count exceeds its
        // header count.
        assertTrue(waitFor(() -> heroes.getCount() > heroes.getHeaderViewsCount()
                && gear.getCount() > gear.getHeaderViewsCount()));

        Set<String> heroNames = names(heroes.getContents());
        // The shipped hero list is expected to yield 22 distinct names and the item list 32.
        assertEquals(22, heroNames.size());
        assertTrue(heroNames.contains("Ironhide"));
        Set<String> itemNames = names(gear.getContents());
        assertEquals(32, itemNames.size());
        assertTrue(itemNames.contains("Storm Edge"));
        // every role tab of the hero grid finds heroes
        for (String role : new String[] { "Tank", "Fighter", "Assassin", "Mage", "Marksman", "Support" }) {
            // The role name doubles as the failure message, so a failing assertion names the empty
            // role.
            assertFalse(role, DataParse.instance(main).mPersonMgr.getAll(role).isEmpty());
        }
    }

    @Test
    public void heroDetailShowsAbilitiesAttributesItemsAndItsRuneList() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        DataParse.instance(host).getHero("ironhide").viewDetail(host);
        PersonDetailActivity detail = next(host, PersonDetailActivity.class);

        String abilities = texts(detail.findViewById(R.id.ability_view));
        // the heading is rendered: its name shows without the markup around it
        assertTrue(abilities, abilities.contains("Shoulder Charge") && !abilities.contains("<")
                && abilities.contains("Ironhide deals 150"));
        String attributes = texts(detail.findViewById(R.id.attribute_view));
        // The attribute name, its base value and its growth show as three consecutive lines.
        assertTrue(attributes, attributes.contains("HP\n2900\n+120"));
        // the recommended build names existing items and sums their prices: 650+1400+1300+1600+300+160
        String items = texts(detail.findViewById(R.id.item_order_view));
        // 650+1400 is 2050, +1300 is 3350, +1600 is 4950, +300 is 5250, and +160 gives the 5410
        // shown after the build name.
        assertTrue(items, items.contains("Core build 总价 5410"));

        // the recommended rune page lists runes; a rune opens its detail with the runes sharing a property
        GridView runes = find(detail.findViewById(R.id.rune_order_view), GridView.class);
        // The recommended page holds four runes; the click below passes no view, only position 0.
        assertEquals(4, runes.getAdapter().getCount());
        runes.performItemClick(null, 0, 0);
        RuneDetailActivity rune = next(detail, RuneDetailActivity.class);
        final GridView same = (GridView) rune.findViewById(R.id.grid_rune);
        // The related runes load in the background, so the adapter may still be null; the wait
        // ends once it holds five runes.
        assertTrue(waitFor(() -> same.getAdapter() != null && same.getAdapter().getCount() == 5));
        String price = ((TextView) rune.findViewById(R.id.txt_price_rate)).getText().toString();
        // The price text must hold the rune's stat and must not hold the not-found text.
        assertTrue(price, price.contains("Armor+5") && !price.contains("no found"));
    }

    @Test
    public void simulatorSumsChosenItemsWithCapsAndUniqueRulesAndPricesThem() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // the plan the simulator saved last time: CDR 10+20+20+10 and two pairs of boots
        ConfigHelper.GetInstance(host).saveKey("default_equiment_0", "{\"title\":\"plan\",\"blocks\":[{\"items\":[]},"
                + "{\"items\":[]},{\"items\":[\"1004\",\"2105\",\"2203\",\"2201\",\"1402\",\"1404\"]}]}");
        // Committed before the item screen opens, so the simulator finds the plan when it reads
        // this key.
        ConfigHelper.GetInstance(host).commit();
        // Opens the detail of item 1004 the way the app does; next then builds the started screen.
        ItemDetailActivity.viewActivity(host, "1004");
        ItemDetailActivity item = next(host, ItemDetailActivity.class);
        // the item's own price panel is computed from the base items' prices
        String panel = texts(item.findViewById(R.id.item_tree));
        assertTrue(panel, panel.contains("Cooldown Reduction+10%") && !panel.contains("no found"));

        // The equip button starts the simulator, which loads the plan written above.
        item.findViewById(R.id.btn_equiment).performClick();
        EquimentSimulateActivity sim = next(item, EquimentSimulateActivity.class);
        final TextView prop = (TextView) sim.findViewById(R.id.text_prop);
        // The summary text is filled after a background load; waiting for the Cooldown Reduction
        // line avoids reading it early.
        assertTrue(waitFor(() -> prop.getText().toString().contains("Cooldown Reduction")));
        String sum = prop.getText().toString();
        // The four CDR values add up to 60, yet the expected line reads +40%, so the shown total
        // is capped.
        assertTrue(sum, sum.contains("Cooldown Reduction+40%"));
        // Two pairs of boots give +40, not +80, so the second pair's speed is not added. The
        // trailing space keeps +40 from matching a longer number.
        assertTrue(sum, sum.contains("Movement Speed+40 ") && !sum.contains("Movement Speed+80"));
        assertTrue(sum, sum.contains("Armor+92"));
        // 6550 and 0.82 are matched as plain substrings anywhere in the summary.
        assertTrue(sum, sum.contains("6550") && sum.contains("0.82"));
    }

    @Test
    public void remoteUpdateListsWithEmptyKeysAndAnItemEntryThatIsNoJsonAddNothing() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // the online config as the UMeng stand-in keeps it
        host.getSharedPreferences("onlineconfig_agent_online_setting_" + host.getPackageName(), 0).edit()
                .putString("update_list_info", "{\"hero_keys\":\"\",\"des\":\"Patch\"}")
                .putString("update_list_item_info", "{\"new\":\"\",\"des\":\"Patch\"}")
                .putString("item_1004", "Cooldown up")
                .commit();
        // hero_keys and the new-item list are empty strings, and item_1004 holds plain text rather
        // than JSON. The parsers must still return each listed entry once, with its key and name
        // unchanged.
        Vector<Person> heroes = Person.getPersons(new JSONArray("[{\"key\":\"ironhide\",\"name\":\"Ironhide\"}]"), host);
        assertEquals(1, heroes.size());
        assertEquals("ironhide", heroes.get(0).mKey);
        Vector<Item> items = Item.getItems(host, new JSONArray("[{\"key\":\"1004\",\"name\":\"Swift Boots\"}]"));
        assertEquals(1, items.size());
        assertEquals("Swift Boots", items.get(0).mName);
    }

    @Test
    public void savedRuneListIsReadBeforeTheShippedOne() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // the shipped list with its first rune renamed, saved where a data update saves it
        Rune rune = new Rune(new JSONObject());
        // Reads the shipped list's bytes from assets and decodes them as UTF-8 before editing.
        JSONArray runes = new JSONArray(new String(BitmapToolkit.getByteArrayFromAsserts(host,
                rune.dirAssetJson() + Const.FILE_RUNES_LIST), "UTF-8"));
        runes.getJSONObject(0).put("name", "Saved Rune");
        // Writes to the saved-file directory, which the test name says is read before the shipped
        // list.
        DataParseUtil.saveData(runes.toString(), rune.dirSDCardJson(), Const.FILE_RUNES_LIST);
        AbsPersonMgr list = DataParse.instance(host).mRuneMgr;
        // Clears the cached list so getAll reloads and sees the saved file.
        list.cleanAll();
        try {
            assertTrue(names(list.getAll()).contains("Saved Rune"));
        } finally {
            // Removes the saved file and clears the cache again, so later tests read the shipped
            // list.
            DataParseUtil.deleteData(rune.dirSDCardJson(), Const.FILE_RUNES_LIST);
            list.cleanAll();
        }
    }

    @Test
    public void savedHeroDetailGivesTheAbilitiesOfAHeroListedWithout() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Built from a key and a name only, so it has no abilities until loadDetail runs.
        Person hero = new Person(new JSONObject("{key:'newcomer',name:'Newcomer'}"));
        assertEquals(0, hero.getAbilities().size());
        // The saved detail holds two abilities under the hero's own JSON file name.
        DataParseUtil.saveData("{ability:[{name:'Spark'},{name:'Flare'}]}", hero.dirSDCardJson(), hero.getJsonName());
        try {
            // loadDetail reads the saved file; index 1 is the second entry, Flare.
            hero.loadDetail(host);
            assertEquals("Flare", hero.getAbilities().get(1).mName);
        } finally {
            DataParseUtil.deleteData(hero.dirSDCardJson(), hero.getJsonName());
        }
    }
}
