/*
 * Reaches several screens through the control that starts them, on a launched main screen or a
 * plain host, builds each from the intent it was started with, and checks what it shows or starts
 * next. Helpers find a view by exact text, click the grid cell that holds a view, and empty a
 * screen's queue of started screens. One test clears the static fields some screens get their data
 * from and checks they close or still work. Another pages the picture viewer and checks that no
 * fragments remain after it is destroyed.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.Start;
import com.velvono.base.activity.EquimentSimulateActivity;
import com.velvono.common.R;
import com.velvono.common.ui.NewsInfo;
import com.velvono.pvp.AboutActivity;
import com.velvono.pvp.PersonSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens the first commit calls but lacked (GridSelectActivity, DocViewActivity, WebViewActivity),
 * each reached through its real caller; SelectAndCropImg through the profile (StrategyTabTest).
 * Also screens rebuilt without their handed-over data, and the picture viewer's paging.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /** The view under root showing exactly text, or null. */
    private static View findText(View root, String text) {
        // Unlike find in StrategyTabTest, this ignores isShown, so it also matches views that are
        // hidden.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the grid cell holding view, as a finger on that cell would. */
    private static void clickCell(View view) {
        View cell = view;
        // Climbs to the child that sits directly in an AdapterView, because getPositionForView
        // expects a view inside the adapter view.
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        int position = grid.getPositionForView(cell);
        // Passing the real cell, position and id runs the grid's item click listener, as a touch
        // would.
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }

    /**
     * Pops every recorded start and returns the last one, or null when there are none; used to
     * clear the starts made during launch.
     */
    private static Intent drainStarted(Activity act) {
        Intent last = null;
        for (Intent i = shadowOf(act).getNextStartedActivity(); i != null; i = shadowOf(act).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    @Test
    public void pagePickedInGridSelectSwitchesTheGearSimulator() throws Exception {
        PersonSelectActivity main = Start.launch();
        // Clears the launch's starts, so the next started screen is the simulator.
        drainStarted(main);
        // the Gear page's "Simulation" link opens the gear simulator
        clickCell(findText(main.getWindow().getDecorView(), "Simulation"));
        EquimentSimulateActivity sim = Robolectric.buildActivity(EquimentSimulateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Start.settle();
        TextView page = (TextView) sim.findViewById(R.id.btn_page);
        // The page button ends with the current page number in parentheses, here 1.
        assertTrue(page.getText().toString(), page.getText().toString().endsWith("(1)"));

        page.performClick();
        Intent pick = shadowOf(sim).getNextStartedActivity();
        assertEquals(GridSelectActivity.class.getName(), pick.getComponent().getClassName());
        GridSelectActivity select = Robolectric.buildActivity(GridSelectActivity.class, pick).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.grid_items);
        // The page picker offers three pages. Clicking position 1 with its real view picks the
        // second page, and the simulator shows (2) without any result being passed back in the
        // test.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        assertTrue(select.isFinishing());
        assertTrue(page.getText().toString(), page.getText().toString().endsWith("(2)"));
    }

    @Test
    public void aboutUpdateLogOpensTheDocument() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.text_update_info).performClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        DocViewActivity doc = Robolectric.buildActivity(DocViewActivity.class, open).setup().get();

        // The log asset is decoded as GB2312; its second line, stripped of tags and trimmed, must
        // appear in the document view.
        String log = new String(Files.readAllBytes(Paths.get("src/main/assets/doc/log_change.txt")), "GB2312");
        String line = log.split("\n")[1].replaceAll("<[^>]+>", "").trim();
        String shown = ((TextView) doc.findViewById(R.id.text_content)).getText().toString();
        assertTrue(shown, shown.contains(line));
        assertEquals("更新履历", ((TextView) doc.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void linkButtonOpensItsUrlInTheBrowser() throws Exception {
        PersonSelectActivity main = Start.launch();
        drainStarted(main);
        // The button id comes from the app module's R, not the common library's.
        main.findViewById(com.velvono.mobilelegends.R.id.btn_facebook).performClick();

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link opens as a plain VIEW intent on its URL, for whatever app handles it.
        assertEquals("https://m.facebook.com/mobilelegendsgame/", view.getDataString());
    }

    @Test
    public void screensRebuiltAfterTheProcessDiedCloseOrShowWhatTheyStillHave() throws Exception {
        // a restarted process has none of the data these screens are handed through static fields
        ReflectionHelpers.setStaticField(ItemSelectActivity.class, "mItemsToSelect", null);
        // With its handed list set to null, the picker finishes during setup instead of showing.
        assertTrue(Robolectric.buildActivity(ItemSelectActivity.class).setup().get().isFinishing());
        ReflectionHelpers.setStaticField(ItemPublishActivity.class, "mItemsToSelect", null);
        ReflectionHelpers.setStaticField(ItemPublishActivity.class, "mGroupCount", null);
        // The publish screen needs both the list and the group count; with both null it also
        // finishes.
        assertTrue(Robolectric.buildActivity(ItemPublishActivity.class).setup().get().isFinishing());

        ReflectionHelpers.setStaticField(MusicPlayActivity.class, "mMusics", null);
        ReflectionHelpers.setStaticField(MusicPlayActivity.class, "mAllMusics", null);
        // Only the name extra is given; the music lists stay null.
        MusicPlayActivity music = Robolectric.buildActivity(MusicPlayActivity.class,
                new Intent().putExtra("name", "Ironhide")).setup().get();
        TextView downloadAll = (TextView) music.findViewById(R.id.btn_download_all_music);
        downloadAll.performClick();
        Intent ask = null;
        // The choice screen is started after a delay, so the test checks the queue up to 100
        // times, 50 ms apart.
        for (int i = 0; i < 100 && ask == null; i++) {
            Thread.sleep(50);
            ask = shadowOf(music).getNextStartedActivity();
        }
        GridSelectActivity select = Robolectric.buildActivity(GridSelectActivity.class, ask).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.grid_items);
        // Choosing option 0 starts the download; with no music list left, it ends with both counts
        // on the button at 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        for (int i = 0; i < 100 && !downloadAll.getText().toString().startsWith("下载完毕"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("下载完毕\n下载成功0 下载失败0", downloadAll.getText().toString());
    }

    @Test
    public void videoButtonFollowsThePagedPictureAndTheClosedViewerKeepsNoPages() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Only the first picture has a video URL, so the video button is shown on it and hidden on
        // the second.
        NewsInfo skin = new NewsInfo();
        skin.mIcon = "http://127.0.0.1/skin.jpg";
        skin.mName = "Classic";
        skin.mVideoUrl = "videoClassic";
        NewsInfo shot = new NewsInfo();
        shot.mIcon = "http://127.0.0.1/shot.jpg";
        shot.mName = "Classic";
        Vector<NewsInfo> pictures = new Vector<NewsInfo>();
        pictures.add(skin);
        pictures.add(shot);
        // viewActivity starts the viewer from the host; it is built from that intent.
        PictureFragmentActivity.viewActivity(host, pictures);
        ActivityController<PictureFragmentActivity> viewer = Robolectric.buildActivity(
                PictureFragmentActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        View video = viewer.get().findViewById(R.id.btn_video);
        assertEquals(View.VISIBLE, video.getVisibility());

        ((ViewPager) viewer.get().findViewById(R.id.picture_pager)).setCurrentItem(1);
        // Paging to the picture without a video hides the button at once.
        assertEquals(View.GONE, video.getVisibility());

        viewer.pause().stop().destroy();
        // Destroying the viewer must empty the static fragment list, or fragments from this viewer
        // would remain after it is gone.
        assertTrue(PictureFragmentActivity.ViewFragment.AllViewFragmetns.isEmpty());
    }
}
