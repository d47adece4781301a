/*
 * Drives the main screen's Strategy tab end to end: helpers find a shown label by its text, tap it
 * and run the main looper, then follow each screen the tap started by building it from its
 * recorded intent and, when a grid position is given, clicking that entry and passing its result
 * back to the caller. fill and publishTeam chain these steps through the publish screen and its
 * pickers. Each test then reads the main screen's visible text to see what was posted. The hero
 * data and the profile name are shared between tests, so the profile test puts the name back at
 * its end.
 */
package com.velvono.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.Start;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.base.activity.LoginActivity;
import com.velvono.common.R;
import com.velvono.common.crop.SelectAndCropImg;
import com.velvono.common.ui.UMItemListView;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.common.wallpapers.ItemPublishActivity;
import com.velvono.common.wallpapers.ItemSelectActivity;
import com.velvono.pvp.PersonDetailActivity;
import com.velvono.pvp.PersonSelectActivity;
import com.velvono.pvp.data.DataParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's Strategy tab: publishing a build, a skill combo and a team through the publish
 * screen into the shared lists, and the profile set under "Me" on the user's posts (Changyan stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrategyTabTest {

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * text. A view can match only while isShown holds, which needs the view and every ancestor to
     * be visible, so children of a hidden group never match either.
     */
    private static View find(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof check in the loop condition ends the search at leaves without a separate
        // branch.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks the first shown view with this label, then runs the pending main-looper work so
     * posted callbacks and started screens are in place before the next step. If the label is not
     * shown, find returns null and the click throws.
     */
    private static void tap(Activity act, String text) {
        find(act.getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Start.visibleTexts appends the shown texts of the whole window; the assertions below expect
     * each text to be followed by a newline.
     */
    private static String texts(Activity act) {
        StringBuilder out = new StringBuilder();
        Start.visibleTexts(act.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Where the hero with this key sits in the hero picker. */
    private static int hero(String key) {
        // The index is taken in getSelectable's order, which is the grid order follow clicks by. A
        // hero missing from that list gives -1, which follow treats as "do not click".
        AbsPersonMgr heroes = DataParse.instance(RuntimeEnvironment.getApplication()).mPersonMgr;
        return heroes.getSelectable().indexOf(heroes.getByKey(key));
    }

    /** Opens the main screen on one page of the Strategy tab, with no screen waiting to be started. */
    private static PersonSelectActivity openStrategy(String page) throws Exception {
        PersonSelectActivity main = Start.launch();
        tap(main, "Strategy");
        tap(main, page);
        // Pops every screen started for a result during launch and the two taps, so later follow
        // calls see only the screens the test's own actions start.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        return main;
    }

    /** Builds the next screen act started (for a result or not); pos >= 0 picks that grid entry and answers act. */
    private static <T extends Activity> T follow(Activity act, Class<T> cls, int pos) {
        // Takes the oldest screen started for a result and fails unless it is of class cls.
        ShadowActivity.IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        // The screen is built from the caller's own intent, so it sees the same extras the caller
        // sent.
        T screen = Robolectric.buildActivity(cls, next.intent).setup().visible().get();
        if (pos >= 0) {
            ((GridView) screen.findViewById(R.id.grid_items)).performItemClick(null, pos, 0);
            // The picked screen's result code and data go back to act as an onActivityResult call,
            // and the looper then runs so act can react. Example: follow(main,
            // ItemSelectActivity.class, hero("thistle")) clicks Thistle's cell, and main then
            // starts the publish screen that the next follow picks up.
            shadowOf(act).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    /**
     * Types the title and fills every group: tapping a group's first slot opens the picker slot after
     * slot. Returns the first picker.
     */
    private static ItemSelectActivity fill(ItemPublishActivity publish, String title) {
        // Only the first picker opened is returned; the skill test reads its list.
        ItemSelectActivity first = null;
        // The title editor is looked up by id, and the loop skips the first and last children,
        // treating each child in between as a group with a contain_add row.
        ViewGroup groups = (ViewGroup) publish.findViewById(R.id.contain_group);
        ((EditText) groups.findViewById(R.id.edit_search)).setText(title);
        for (int g = 1; g < groups.getChildCount() - 1; g++) {
            ((ViewGroup) groups.getChildAt(g).findViewById(R.id.contain_add)).getChildAt(0).performClick();
            // Answering one slot's picker can start the picker for the next slot, so the loop
            // keeps following until nothing waits. Position 0 is picked each time.
            while (shadowOf(publish).peekNextStartedActivityForResult() != null) {
                ItemSelectActivity picker = follow(publish, ItemSelectActivity.class, 0);
                first = first == null ? picker : first;
            }
        }
        return first;
    }

    /** Posts a team of the kind at index in the team picker, filled with the first hero. */
    private static ItemPublishActivity publishTeam(PersonSelectActivity main, int index, String title) {
        tap(main, "Create Team");
        // The kind grid is built without a pick and clicked directly. No result is passed back to
        // main, yet the publish screen is expected among main's started screens after the looper
        // runs.
        GridSelectActivity kinds = follow(main, GridSelectActivity.class, -1);
        ((GridView) kinds.findViewById(R.id.grid_items)).performItemClick(null, index, 0);
        ShadowLooper.idleMainLooper();
        ItemPublishActivity publish = follow(main, ItemPublishActivity.class, -1);
        fill(publish, title);
        // Publish is tapped only after every group is filled; callers check the row this posts on
        // the main screen.
        publish.findViewById(R.id.btn_publish).performClick();
        ShadowLooper.idleMainLooper();
        return publish;
    }

    /**
     * The Me tap starts the login screen for a result; it comes back built but not yet answered.
     */
    private static LoginActivity openProfile(PersonSelectActivity main) {
        tap(main, "Me");
        return follow(main, LoginActivity.class, -1);
    }

    /** Red near the top left corner, as a JPEG copy keeps it (not the blue the crop cut away). */
    private static boolean isRed(ImageView view) {
        // Returns false while the avatar has no bitmap, so the polling loop in the profile test
        // keeps waiting.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        // The pixel at (5,5) counts as red when its red channel is above 200 and its blue channel
        // below 50.
        int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
        return Color.red(pixel) > 200 && Color.blue(pixel) < 50;
    }

    @Test
    public void publishedBuildShowsInTheEquipmentListOnlyWhenComplete() throws Exception {
        // The Equipment page is opened with no screen waiting to be started.
        PersonSelectActivity main = openStrategy("Equipment");
        // a plain text comment in the list first: the build published below then takes its row
        View page = find(main.getWindow().getDecorView(), "Create Build");
        // Climbs from the Create Build label to the nearest ancestor that holds a list, so the
        // list used is the one on this page.
        while (page.findViewById(R.id.publish_list_view) == null) {
            page = (View) page.getParent();
        }
        UMItemListView list = (UMItemListView) page.findViewById(R.id.publish_list_view);
        // The comment is posted under the list parser's name, so it lands in the same thread the
        // list reads; the reload then shows it.
        UMengSnsUtil.instance().postComment(list.getNewsParser().mName, "Nice builds");
        ShadowLooper.idleMainLooper();
        list.reload(list.getNewsParser());
        ShadowLooper.idleMainLooper();
        tap(main, "Create Build");
        follow(main, ItemSelectActivity.class, hero("thistle"));
        ItemPublishActivity publish = follow(main, ItemPublishActivity.class, -1);
        // With (?s), .* also matches newlines, and it is greedy, so it takes everything up to the
        // last "Publish" line; only the three group titles are left.
        assertEquals("Early Game\nMid Game\nLate Game\n", texts(publish).replaceAll("(?s).*Publish\n", ""));

        // Publishing with nothing filled shows one line per empty field, first the title and then
        // each group, and the screen stays open.
        publish.findViewById(R.id.btn_publish).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(publish).endsWith("标题未填写完善\nEarly Game未填写完善\nMid Game未填写完善\nLate Game未填写完善\n\n"));
        assertFalse(publish.isFinishing());

        fill(publish, "Boots first");
        ((EditText) publish.findViewById(R.id.txt_des)).setText("Rush the boots");
        publish.findViewById(R.id.btn_publish).performClick();
        ShadowLooper.idleMainLooper();
        // A filled build closes the publish screen. The new row on main starts with the hero's
        // name and the title, followed by the first group's name, and it carries the description.
        assertTrue(publish.isFinishing());
        String shown = texts(main);
        assertTrue(shown, shown.contains("\nThistle Build Strategy:Boots first\nEarly Game"));
        assertTrue(shown, shown.contains("Rush the boots"));
    }

    @Test
    public void heroPickerFiltersByEachRole() throws Exception {
        PersonSelectActivity main = openStrategy("Equipment");
        tap(main, "Create Build");
        // The picker is built without a pick so the role filter can be tapped inside it.
        ItemSelectActivity picker = follow(main, ItemSelectActivity.class, -1);
        tap(picker, "Support");
        // the seven supports of the shipped hero list
        assertEquals(7, ((GridView) picker.findViewById(R.id.grid_items)).getAdapter().getCount());
    }

    @Test
    public void skillComboPicksFromThePickedHerosSkillsWithoutThePassive() throws Exception {
        PersonSelectActivity main = openStrategy("Skill Strategy");
        // starring and unstarring a hero on its detail screen drops the hero list; the rebuilt
        // heroes have not loaded their abilities yet
        DataParse.instance(main).getHero("bellamy").viewDetail(main);
        // The detail screen is started by viewDetail and built here only so its favourite button
        // can be pressed twice.
        PersonDetailActivity detail = follow(main, PersonDetailActivity.class, -1);
        detail.findViewById(R.id.btn_fav).performClick();
        detail.findViewById(R.id.btn_fav).performClick();
        detail.finish();

        tap(main, "Share Skills");
        // hero() reads the rebuilt hero list, so the index matches the grid that the picker shows
        // now.
        follow(main, ItemSelectActivity.class, hero("bellamy"));
        ItemPublishActivity publish = follow(main, ItemPublishActivity.class, -1);
        // The picker that fill returns belongs to the first slot, so it lists the picked hero's
        // skills.
        ItemSelectActivity skills = fill(publish, "Light then glow");
        // Bellamy's four abilities: the passive Night Watch is left out, the basic attack is added
        assertTrue(texts(skills).endsWith("\nGuiding Light \nWarm Glow \nBeacon \n普攻 A\n"));

        publish.findViewById(R.id.btn_publish).performClick();
        ShadowLooper.idleMainLooper();
        // The posted row shows the page name with the title, then the page name again.
        assertTrue(texts(main).contains("Skill Strategy:Light then glow\nSkill Strategy\n"));
    }

    @Test
    public void teamPicksAsManyHeroesAsItsKindHolds() throws Exception {
        PersonSelectActivity main = openStrategy("Team Strategy");
        // Kind 2 in the team grid is the 3v3 kind, as the row check below confirms.
        ItemPublishActivity publish = publishTeam(main, 2, "Gank squad");
        ViewGroup slots = (ViewGroup) publish.findViewById(R.id.contain_add);
        // Counts the visible slots in the first contain_add row; a 3v3 team shows three and hides
        // the rest.
        int open = 0;
        for (int i = 0; i < slots.getChildCount(); i++) {
            open += slots.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(3, open);
        assertTrue(texts(main).contains("\n3v3:Gank squad\n3v3\n"));
    }

    @Test
    public void profileNameAndPictureShowOnTheUsersPosts() throws Exception {
        PersonSelectActivity main = openStrategy("Team Strategy");
        LoginActivity login = openProfile(main);
        EditText name = (EditText) login.findViewById(R.id.name);
        String guest = name.getText().toString();
        // A one-letter name is refused with a toast, and the profile screen stays open.
        name.setText("T");
        login.findViewById(R.id.done).performClick();
        assertEquals("名字太短", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // the user picks a 400x300 picture, red with a blue band at its left: the crop keeps its centre
        login.findViewById(R.id.avatar).performClick();
        // Tapping the avatar starts the cropper for a result; the cropper in turn starts its own
        // image pick, which is answered below with a file URI.
        ShadowActivity.IntentForResult crop = shadowOf(login).getNextStartedActivityForResult();
        SelectAndCropImg cropper = Robolectric.buildActivity(SelectAndCropImg.class, crop.intent).setup().get();
        // The picture is 400x300 and red, with a 50-pixel-wide blue strip at the left. It is saved
        // as a lossless PNG to a temporary file.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(0, 0, 50, 300, blue);
        File picked = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(picked);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The cropper's pick is answered with the file; the cropper sets its own result, which is
        // then passed back to the login screen.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        shadowOf(login).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // With a valid name, Done finishes the profile screen.
        name.setText("Thistle Fan");
        login.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());

        // A team of kind 0 is posted under the new profile. Its row's name view must be txt_name,
        // which proves the name comes from the profile.
        publishTeam(main, 0, "Five stack");
        View row = find(main.getWindow().getDecorView(), "Thistle Fan");
        assertEquals(R.id.txt_name, row.getId());
        // Climbs to the row that holds both the name and the avatar.
        while (row.findViewById(R.id.img_avatar) == null) {
            row = (View) row.getParent();
        }
        ImageView avatar = (ImageView) row.findViewById(R.id.img_avatar);
        // The avatar may arrive later, so the loop checks up to 100 times, 50 ms apart (about 5
        // seconds), and runs the looper each time so the image can be set.
        for (int i = 0; i < 100 && !isRed(avatar); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(isRed(avatar));

        // back to the guest name, which the other tests' posts show
        login = openProfile(main);
        ((EditText) login.findViewById(R.id.name)).setText(guest);
        // Restoring the guest name must also close the screen, or later tests would see this
        // profile on their posts.
        login.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
    }
}
