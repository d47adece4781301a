package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.Start;
import com.velvono.base.activity.EquimentSimulateActivity;
import com.velvono.common.R;
import com.velvono.pvp.AboutActivity;
import com.velvono.pvp.PersonSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens the first commit calls but lacked (GridSelectActivity, DocViewActivity, WebViewActivity),
 * each reached through its real caller; SelectAndCropImg through the profile (StrategyTabTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /** The view under root showing exactly text, or null. */
    private static View findText(View root, String text) {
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
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }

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
        drainStarted(main);
        // the Gear page's "Simulation" link opens the gear simulator
        clickCell(findText(main.getWindow().getDecorView(), "Simulation"));
        EquimentSimulateActivity sim = Robolectric.buildActivity(EquimentSimulateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Start.settle();
        TextView page = (TextView) sim.findViewById(R.id.btn_page);
        assertTrue(page.getText().toString(), page.getText().toString().endsWith("(1)"));

        page.performClick();
        Intent pick = shadowOf(sim).getNextStartedActivity();
        assertEquals(GridSelectActivity.class.getName(), pick.getComponent().getClassName());
        GridSelectActivity select = Robolectric.buildActivity(GridSelectActivity.class, pick).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.grid_items);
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
        main.findViewById(com.velvono.mobilelegends.R.id.btn_facebook).performClick();

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://m.facebook.com/mobilelegendsgame/", view.getDataString());
    }
}
