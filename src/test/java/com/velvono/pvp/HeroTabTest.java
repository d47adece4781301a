/*
 * Works the Hero and Gear tabs of the main screen as a user would: role and search tabs, detail
 * paging, favourites, the day/night switch, skin pictures and the video search link. It also
 * covers per-hero gear plans, item build trees, the gear and rune simulators, and screens rebuilt
 * after rotation or process loss. Most tests start from launch, which drains the intents queued at
 * startup so that next() sees only what the test's own taps start. clickTab, clickCell and tapText
 * each walk a view tree and click the matches, and pickRune drives the rune simulator's slot,
 * picker and answer screens in order.
 */
package com.velvono.pvp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.Start;
import com.velvono.abs.AbsPerson;
import com.velvono.base.activity.EquimentSimulateActivity;
import com.velvono.base.activity.NewsViewPagerActivity;
import com.velvono.base.fragment.EquimentSimulateFragment;
import com.velvono.common.ui.GridViewGroup;
import com.velvono.common.ui.ItemOrderView;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.common.wallpapers.ItemSelectActivity;
import com.velvono.common.wallpapers.PictureFragmentActivity;
import com.velvono.international.R;
import com.velvono.pvp.data.DataParse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import androidx.test.platform.app.InstrumentationRegistry;
import webstandin.WebStandIn;

import static com.velvono.pvp.DataFilesTest.find;
import static com.velvono.pvp.DataFilesTest.names;
import static com.velvono.pvp.DataFilesTest.next;
import static com.velvono.pvp.DataFilesTest.texts;
import static com.velvono.pvp.DataFilesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Hero tab as a user works it: role tabs, search, day/night switch, favourites, hero detail
 * paging, skins and video link, a hero's own "My Gear" plan, gear search into the item's build tree,
 * and the rune simulator.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroTabTest {

    private static PersonSelectActivity launch() throws Exception {
        PersonSelectActivity main = Start.launch();
        // The loop body is empty because getNextStartedActivity removes one intent per call, until
        // none remain.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** The tab cell of the filter bar showing label. */
    private static void clickTab(GridView tabs, String label) {
        // Only cells the grid has laid out are children, so a tab off screen is not found; every
        // cell whose text is exactly the label plus a newline is clicked.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (texts(tabs.getChildAt(i)).equals(label + "\n")) {
                tabs.performItemClick(tabs.getChildAt(i), i, i);
            }
        }
    }

    /** Taps the grid cell holding the person named name. */
    private static void clickCell(View v, String name) {
        // Grid cells carry their person under tag_key; the walk clicks every cell whose person has
        // this name and descends into other groups.
        Object p = v.getTag(R.id.tag_key);
        if (p instanceof AbsPerson && ((AbsPerson) p).mName.equals(name)) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickCell(((ViewGroup) v).getChildAt(i), name);
            }
        }
    }

    /** Taps the clickable view around the text view showing exactly text. */
    private static void tapText(View v, String text) {
        // Matches only the whole text, so a label inside a longer string is skipped.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            // Climbs from the text to the nearest ancestor with a click listener, because the text
            // view itself may not take clicks.
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tapText(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    private static String header(Activity act) {
        return ((TextView) act.findViewById(R.id.text_header)).getText().toString();
    }

    @Test
    public void roleTabNarrowsTheHeroGridAndDetailPagesWithinTheRole() throws Exception {
        PersonSelectActivity main = launch();
        View hero = main.mHeroFragment.getView();
        // The first GridView under the hero tab is its filter bar.
        clickTab(find(hero, GridView.class), "Tank");
        final GridViewGroup grid = find(hero, GridViewGroup.class);
        // Only the six tank heroes remain once the filtered load posts its result.
        assertTrue(waitFor(() -> names(grid.getContents()).equals(new HashSet<String>(
                Arrays.asList("Thistle", "Grumm", "Halden", "Dunmore", "Mossback", "Ironhide")))));
        // the tab tapped again rebuilds the grid under the same heading
        clickTab(find(hero, GridView.class), "Tank");
        // Start.settle lets the rebuild finish before the heading is read.
        Start.settle();
        assertTrue(texts(grid), texts(grid).contains("All Tank\n"));

        clickCell(grid, "Grumm");
        PersonDetailActivity detail = next(main, PersonDetailActivity.class);
        assertTrue(header(detail), header(detail).contains("Grumm"));
        // btn_next pages to the following hero of the same role, Halden after Grumm.
        detail.findViewById(R.id.btn_next).performClick();
        assertTrue(header(detail), header(detail).contains("Halden"));
    }

    @Test
    public void searchFindsHeroesAndGearAndTheItemOpensWithItsBuildTree() throws Exception {
        PersonSelectActivity main = launch();
        View hero = main.mHeroFragment.getView();
        GridView tabs = find(hero, GridView.class);
        // a tap on the search cell beside its icon does nothing
        tabs.performItemClick(tabs.getChildAt(0), 0, 0);
        tabs.getChildAt(0).findViewById(R.id.img).performClick();
        ((EditText) hero.findViewById(R.id.search)).setText("Iron");
        final GridViewGroup heroes = find(hero, GridViewGroup.class);
        // Typing Iron narrows the grid to exactly these two heroes.
        assertTrue(waitFor(() -> names(heroes.getContents()).equals(
                new HashSet<String>(Arrays.asList("Odalric", "Ironhide")))));

        View gear = main.mItemFragment.getView();
        // The gear tab's search also opens through the icon of its first filter cell.
        find(gear, GridView.class).getChildAt(0).findViewById(R.id.img).performClick();
        ((EditText) gear.findViewById(R.id.search)).setText("Storm");
        final GridViewGroup items = find(gear, GridViewGroup.class);
        assertTrue(waitFor(() -> names(items.getContents()).equals(new HashSet<String>(Arrays.asList("Storm Edge")))));

        // the item opens with the items it is built from; a tap on one of them shows that one
        clickCell(items, "Storm Edge");
        ItemDetailActivity detail = next(main, ItemDetailActivity.class);
        View tree = detail.findViewById(R.id.item_tree);
        // The tree lists each component with its price on the next line.
        assertTrue(texts(tree), texts(tree).contains("Short Sword\n250\n"));
        // The tap shows the component in the same screen, so the header changes and no new screen
        // starts.
        tapText(tree, "Short Sword");
        assertTrue(header(detail), header(detail).startsWith("Short Sword"));
        // Short Sword is built from nothing; a tap on the item it builds shows that one's tree again
        ((GridView) tree.findViewById(R.id.contain_parent)).performItemClick(null, 0, 0);
        // The parent's tree again lists Short Sword with its price.
        assertTrue(texts(tree), texts(tree).contains("Short Sword\n250\n"));
    }

    @Test
    public void headerAdShowsAboveTheHeroGrid() throws Exception {
        PersonSelectActivity main = launch();
        // A plain text view placed at header position 0; isShown holds only if it and every
        // ancestor are visible and attached.
        TextView ad = new TextView(main);
        ad.setText("Ad");
        main.mHeroFragment.addHeadAD(ad, 0);
        assertTrue(ad.isShown());
    }

    @Test
    public void gearSimulatorAndNoticesComeBackAfterRotationAndCloseAfterARestart() throws Exception {
        PersonSelectActivity main = launch();
        // The Simulation tab starts the gear simulator; the intent is kept to rebuild the screen
        // later.
        clickTab(find(main.mItemFragment.getView(), GridView.class), "Simulation");
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<EquimentSimulateActivity> sim = Robolectric.buildActivity(EquimentSimulateActivity.class, open).setup();
        sim.recreate(); // the screen is turned
        ShadowLooper.idleMainLooper();
        // After recreate exactly one simulator fragment must exist, so the restored fragment is
        // not joined by a second one.
        assertEquals(1, sim.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EquimentSimulateFragment).count());
        assertNotNull(sim.get().findViewById(R.id.contain_add));
        DataParse.instance(main).getHero("ironhide").viewDetail(main);
        ActivityController<PersonDetailActivity> detail = Robolectric.buildActivity(PersonDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Opens the My Gear page before rotating; tapping it again after recreate must still find
        // its first slot.
        tapText(detail.get().getWindow().getDecorView(), "My Gear");
        ShadowLooper.idleMainLooper();
        detail.recreate(); // turned with My Gear open
        tapText(detail.get().getWindow().getDecorView(), "My Gear");
        assertNotNull(firstSlot(detail.get()));

        // The quick link with this label starts the news pager.
        main.mHeroFragment.onClickQuickLink("公告");
        Intent notices = shadowOf(main).getNextStartedActivity();
        ActivityController<NewsViewPagerActivity> pager = Robolectric.buildActivity(NewsViewPagerActivity.class, notices).setup();
        pager.recreate();
        // After recreate the pager holds one fragment, as the simulator does.
        assertEquals(1, pager.get().getSupportFragmentManager().getFragments().size());

        // the user comes back to either screen after its process was killed
        for (String name : new String[] { "mMgr", "mTitles", "mCounts", "mPerson" }) {
            ReflectionHelpers.setStaticField(EquimentSimulateActivity.class, name, null);
        }
        assertTrue(Robolectric.buildActivity(EquimentSimulateActivity.class, open).setup().get().isFinishing());
        ReflectionHelpers.setStaticField(NewsViewPagerActivity.class, "mGroupNewsMgr", null);
        ReflectionHelpers.setStaticField(NewsViewPagerActivity.class, "mTitles", null);
        assertTrue(Robolectric.buildActivity(NewsViewPagerActivity.class, notices).setup().get().isFinishing());
    }

    @Test
    public void dayNightSwitchTogglesTheBackground() throws Exception {
        PersonSelectActivity main = launch();
        // Cell 1 of the hero filter bar holds the day/night icon.
        ImageView day = (ImageView) find(main.mHeroFragment.getView(), GridView.class).getChildAt(1)
                .findViewById(R.id.img);
        View root = main.findViewById(R.id.rootId);
        day.performClick();
        // On the first tap the background comes from bg_green and the icon switches to its night
        // variant.
        assertEquals(R.drawable.bg_green, shadowOf(root.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.daymode_popover_night, shadowOf(day.getDrawable()).getCreatedFromResId());
        day.performClick();
        // On the second tap the background is a plain color again and the icon is back to the day
        // one.
        assertTrue(root.getBackground() instanceof ColorDrawable);
        assertEquals(R.drawable.daymode_popover, shadowOf(day.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouriteHeroShowsInTheFavGroupOnReturn() throws Exception {
        PersonSelectActivity main = launch();
        View hero = main.mHeroFragment.getView();
        // Kestrel's cell is found by walking the whole hero tab.
        clickCell(hero, "Kestrel");
        PersonDetailActivity detail = next(main, PersonDetailActivity.class);
        TextView fav = (TextView) detail.findViewById(R.id.btn_fav);
        fav.performClick();
        // Once the hero is saved, the favourite button shows its cancel label.
        assertEquals("取消\n收藏", fav.getText().toString());

        detail.finish();
        // Pausing and resuming the main screen sets off its grid reload, which the All tap below
        // overlaps.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // "All" tapped while the grid reloads: both loads end in one list, each hero once
        clickTab(find(hero, GridView.class), "All");
        // The Fav group heads the grid with Kestrel in it.
        assertTrue(waitFor(() -> texts(hero).contains("Fav All\nSky Hunter\nKestrel\n")));
        Start.settle();
        // 23 entries means one favourite entry plus the 22 heroes, so the two overlapping loads
        // did not add a second copy.
        assertEquals(1 + 22, find(hero, GridViewGroup.class).getContents().size());
    }

    /** The first slot of the "My Gear" page. */
    private static View firstSlot(Activity detail) {
        // Idles first so the My Gear page has added its slots.
        ShadowLooper.idleMainLooper();
        // contain_add inside m_fragment_2 holds the plan's slots; child 0 is the first.
        ViewGroup slots = (ViewGroup) detail.findViewById(R.id.m_fragment_2).findViewById(R.id.contain_add);
        return slots.getChildAt(0);
    }

    @Test
    public void myGearReopensWithThePlanSavedForTheHero() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        DataParse.instance(host).getHero("ironhide").viewDetail(host);
        PersonDetailActivity detail = next(host, PersonDetailActivity.class);
        tapText(detail.getWindow().getDecorView(), "My Gear");
        View slot = firstSlot(detail);
        slot.performClick();
        // The slot starts the item picker for result. The test builds the picker from that intent,
        // picks item 0 and hands the picker's result back to the detail screen.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        ItemSelectActivity select = Robolectric.buildActivity(ItemSelectActivity.class, pick.intent).setup().get();
        ((GridView) select.findViewById(R.id.grid_items)).performItemClick(null, 0, 0);
        shadowOf(detail).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The chosen item is stored as the slot's tag, and the reopened screen is compared on that
        // tag.
        Object saved = slot.getTag(R.id.tag_key);
        assertNotNull(saved);
        detail.finish();

        // A new detail screen for the same hero must restore the tag from the saved plan.
        DataParse.instance(host).getHero("ironhide").viewDetail(host);
        PersonDetailActivity again = next(host, PersonDetailActivity.class);
        tapText(again.getWindow().getDecorView(), "My Gear");
        assertEquals(saved, firstSlot(again).getTag(R.id.tag_key));
    }

    @Test
    public void heroSkinOpensItsPicturesAndVideoButtonSearchesTheHero() throws Exception {
        WebStandIn.start();
        Activity host = Robolectric.setupActivity(Activity.class);
        DataParse.instance(host).getHero("ironhide").viewDetail(host);
        PersonDetailActivity detail = next(host, PersonDetailActivity.class);
        ((GridView) detail.findViewById(R.id.grid_skins)).performItemClick(null, 0, 0);
        PictureFragmentActivity pictures = next(detail, PictureFragmentActivity.class);
        String shown = texts(pictures.getWindow().getDecorView());
        // The picture screen shows the first skin's name and its description.
        assertTrue(shown, shown.contains("Ironhide Classic") && shown.contains("The first look of Ironhide."));

        detail.findViewById(R.id.btn_youtube).performClick();
        // The video button starts a web search for the hero's name, with spaces in the query
        // written as plus signs.
        assertEquals("https://m.youtube.com/results?search_query=mobile+legends+Ironhide",
                shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void buildRowsWithoutOrderOrWithMoreItemsThanSlotsShow() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        DataParse.instance(host).getHero("ironhide").viewDetail(host);
        PersonDetailActivity detail = next(host, PersonDetailActivity.class);
        JSONArray order = new JSONArray();
        // Eleven item keys, taken from the start of the item list.
        for (int i = 0; i < 11; i++) {
            order.put(DataParse.instance(host).mItemMgr.getAll().get(i).mKey);
        }
        // the recommended builds as the online config may give them: one with no items, one of 11
        JSONArray builds = new JSONArray().put(new JSONObject().put("name", "Early").put("des", "Boots"))
                .put(new JSONObject().put("name", "Full").put("order", order));
        ItemOrderView view = (ItemOrderView) detail.findViewById(R.id.item_order_view);
        // initView takes the build list and the row layout to render them with.
        view.initView(builds, R.layout.item_strategy_group);
        // The build without an order shows its name and description, and the 11-item build still
        // shows its name after them.
        assertTrue(texts(view), texts(view).contains("Early\nBoots\nFull"));
    }

    /** Taps a slot, picks the rune-th offered rune and answers "replace current" (0) or "replace all" (1). */
    private static void pickRune(Activity sim, GridView slots, int slot, int rune, int how) {
        // The slot click starts the rune picker for result.
        slots.performItemClick(null, slot, slot);
        ShadowActivity.IntentForResult pick = shadowOf(sim).getNextStartedActivityForResult();
        ItemSelectActivity select = Robolectric.buildActivity(ItemSelectActivity.class, pick.intent).setup().get();
        ((GridView) select.findViewById(R.id.grid_items)).performItemClick(null, rune, rune);
        shadowOf(sim).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The returned rune opens the answer screen, whose grid holds the two choices.
        GridView answers = (GridView) next(sim, GridSelectActivity.class).findViewById(R.id.grid_items);
        // A real cell from the adapter is passed, so a listener that reads the clicked view gets
        // one.
        answers.performItemClick(answers.getAdapter().getView(how, null, answers), how, how);
    }

    @Test
    public void runeSimulatorSumsAndKeepsTheChosenPage() throws Exception {
        // a touch screen: no slot gets selected on its own (a selected slot toasts its rune's name)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity host = Robolectric.setupActivity(Activity.class);
        RuneSimulateActivity.viewActivity(host, RuneSimulateActivity.class);
        RuneSimulateActivity sim = next(host, RuneSimulateActivity.class);
        GridView red = (GridView) ((ViewGroup) sim.findViewById(R.id.contain_grid_view)).getChildAt(0);
        pickRune(sim, red, 0, 0, 1); // Edge (Physical Attack+3.2, Adventure Attack+5%) in all ten slots
        pickRune(sim, red, 3, 1, 0); // Fury (Attack Speed+1.6%, Crit Chance+0.5%) in the fourth only

        String common = ((TextView) sim.findViewById(R.id.txt_common)).getText().toString();
        // Edge in ten slots gives 32 physical attack. Fury then replaces the fourth slot, leaving
        // 9 × 3.2 = 28.8, plus 1.6% attack speed from the single Fury. The space after 28.8 stops
        // a longer number from matching.
        assertTrue(common, common.contains("Physical Attack+28.8 ") && common.contains("Attack Speed+1.6%"));
        String adventure = ((TextView) sim.findViewById(R.id.txt_adven)).getText().toString();
        // Adventure attack is 9 × 5% = 45%, from the nine Edge slots left.
        assertTrue(adventure, adventure.contains("Adventure Attack+45%"));

        RuneSimulateActivity.viewActivity(host, RuneSimulateActivity.class);
        RuneSimulateActivity again = next(host, RuneSimulateActivity.class);
        // A new simulator screen restores the same page, so its summary matches exactly.
        assertEquals(common, ((TextView) again.findViewById(R.id.txt_common)).getText().toString());
    }

    @Test
    public void rankScreenAndAHerosRuneSimulatorComeBackWholeAfterRotation() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        PersonRankActivity.view(host, "英雄每日胜率排行", "英雄胜率排行");
        ActivityController<PersonRankActivity> rank = Robolectric.buildActivity(PersonRankActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // After recreate the rank screen must hold one fragment and still show both rank tabs.
        rank.recreate();
        assertEquals(1, rank.get().getSupportFragmentManager().getFragments().size());
        assertTrue(texts(rank.get().getWindow().getDecorView()).contains("\n胜率排行\n出场排行\n"));

        // A hero's rune simulator, rebuilt the same way, must still name the hero.
        RuneSimulateActivity.view(host, DataParse.instance(host).getHero("ironhide"));
        ActivityController<RuneSimulateActivity> sim = Robolectric.buildActivity(RuneSimulateActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        sim.recreate();
        assertEquals(1, sim.get().getSupportFragmentManager().getFragments().size());
        String shown = texts(sim.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Ironhide"));
    }

    @Test
    public void mainScreenComesBackWholeAfterRotation() throws Exception {
        // Launches first so the data is loaded, then builds a second main screen and recreates it.
        Start.launch();
        ActivityController<PersonSelectActivity> main = Robolectric.buildActivity(PersonSelectActivity.class).setup();
        Start.settle();
        main.recreate();
        Start.settle();
        String shown = texts(main.get().getWindow().getDecorView());
        // Kestrel's name in the rebuilt screen shows that the hero grid came back filled.
        assertTrue(shown, shown.contains("Kestrel"));
    }
}
