/*
 * Drives hero comments through the app's screens: from a hero's detail preview into the comment
 * list, then posting through the text input screen, replying, praising, attaching a picture and
 * handling a failed load. The helpers chain the screens. openHero starts a detail screen, follow
 * builds whatever a screen just started, and input opens the input screen from a button, types and
 * confirms. The tests use hero indexes 0 to 4, one each.
 */
package com.velvono.pvp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.Start;
import com.velvono.common.R;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.common.wallpapers.UMCommentListActivity;
import com.velvono.common.wallpapers.UMListActivity;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Person;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
 * Comments on a hero through the app's own screens (detail preview, comment list, input screen),
 * kept by the Changyan stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroCommentsTest {

    /** Opens the hero's detail screen the way the hero grid does. */
    private static PersonDetailActivity openHero(int index) {
        // A plain host activity starts the detail, so the next started intent is the detail's.
        Activity host = Robolectric.setupActivity(Activity.class);
        ((Person) DataParse.instance(host).getPersons().get(index)).viewDetail(host);
        return follow(host, PersonDetailActivity.class);
    }

    /** Builds the screen that from has just started. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // visible() attaches the window, so visible-text collection sees the views.
        T act = Robolectric.buildActivity(cls, next).setup().visible().get();
        // Runs the loads posted during setup, so the list or preview is filled before the test
        // reads it.
        ShadowLooper.idleMainLooper();
        return act;
    }

    /** Taps button on screen, types text into the input screen it opens and confirms. */
    private static void input(Activity screen, View button, String text) {
        // The click must start the input screen; follow fails if it starts another.
        button.performClick();
        GridSelectActivity input = follow(screen, GridSelectActivity.class);
        ((EditText) input.findViewById(R.id.edit_text)).setText(text);
        input.findViewById(R.id.btn_ok).performClick();
        // Lets the confirmed text reach the calling screen and its list redraw.
        ShadowLooper.idleMainLooper();
    }

    private static String texts(Activity act) {
        StringBuilder out = new StringBuilder();
        // Collects from the decor view, so titles and list rows all count.
        Start.visibleTexts(act.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPostSignsInAsGuestAndShowsInListAndPreviewWithCount() {
        PersonDetailActivity detail = openHero(0);
        detail.findViewById(R.id.txt_comment).performClick();
        UMCommentListActivity list = follow(detail, UMCommentListActivity.class);
        // No row with a reply label shows before the first post.
        assertFalse(texts(list).contains("回复"));

        input(list, list.findViewById(R.id.umeng_comm_new_post_btn), "Strong early game");

        String shown = texts(list);
        // The row shows a guest name with digits, a zero praise count, a zero reply count and the
        // post text, on consecutive lines; (?s) lets .* span lines.
        assertTrue(shown, shown.matches("(?s).*\n游客\\d+\n0\n.* 0 回复\nStrong early game\n.*"));
        // Pulls the generated guest name out of the same text, so the preview can be compared
        // exactly.
        String guest = shown.replaceAll("(?s).*\n(游客\\d+)\n.*", "$1");

        PersonDetailActivity again = openHero(0);
        // A fresh detail screen previews the latest post as name:text and counts one comment.
        assertEquals(guest + ":Strong early game", text(again, R.id.txt_comment));
        assertEquals("1", text(again, R.id.txt_comment_count));
    }

    @Test
    public void replyAndPraiseChangeTheList() {
        PersonDetailActivity detail = openHero(1);
        detail.findViewById(R.id.txt_comment).performClick();
        UMCommentListActivity list = follow(detail, UMCommentListActivity.class);
        input(list, list.findViewById(R.id.umeng_comm_new_post_btn), "Build armor first");

        // Tapping a row's time text opens the input for a reply to that post.
        input(list, list.findViewById(R.id.txt_comment_time), "Agreed");
        String shown = texts(list);
        assertTrue(shown, shown.contains(" 1 回复\n"));
        // Each reply line is prefixed with its number, here 1 for the first reply.
        assertTrue(shown, shown.matches("(?s).*\n1 游客\\d+:Agreed\n.*"));

        // Praise raises the row's count from 0 to 1.
        list.findViewById(R.id.txt_praise).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", text(list, R.id.txt_praise));

        PersonDetailActivity again = openHero(1);
        // The post and its reply count together as 2 on the detail preview.
        assertEquals("2", text(again, R.id.txt_comment_count));
        again.findViewById(R.id.txt_comment).performClick();
        UMCommentListActivity reopened = follow(again, UMCommentListActivity.class);
        // The praise is kept, so a reopened list still shows 1.
        assertEquals("1", text(reopened, R.id.txt_praise));
    }

    @Test
    public void postWrittenAsJsonShowsItsText() {
        PersonDetailActivity detail = openHero(3);
        detail.findViewById(R.id.txt_comment).performClick();
        UMCommentListActivity list = follow(detail, UMCommentListActivity.class);
        // The input starts with json: followed by an object; the row must show that object's text.
        input(list, list.findViewById(R.id.umeng_comm_new_post_btn), "json:{\"tip\":\"buy boots\"}");
        assertTrue(texts(list), texts(list).contains("{\"tip\":\"buy boots\"}"));
    }

    @Test
    public void failedCommentLoadsSayWhyAndLeaveTheScreensUsable() {
        // The static failure makes comment calls fail with this code and message until the finally
        // block clears it, so later tests load normally.
        CyanSdk.sFailure = new CyanException(9, "network down");
        try {
            PersonDetailActivity detail = openHero(4);
            // The detail screen toasts the failure message and keeps the like area enabled.
            assertEquals("network down", ShadowToast.getTextOfLatestToast());
            assertTrue(detail.findViewById(R.id.contain_like).isEnabled());

            detail.findViewById(R.id.txt_comment).performClick();
            UMCommentListActivity list = follow(detail, UMCommentListActivity.class);
            // The loading view's container is hidden rather than left waiting, and a second toast
            // has been shown.
            assertEquals(View.GONE, ((View) list.findViewById(R.id.view_loading).getParent()).getVisibility());
            assertEquals(2, ShadowToast.shownToastCount());

            // the list of praise records a topic keeps ends its wait the same way
            UMListActivity.view(detail, "wallpaper", null);
            UMListActivity praises = follow(detail, UMListActivity.class);
            assertEquals(View.GONE, ((View) praises.findViewById(R.id.view_loading).getParent()).getVisibility());
            assertEquals(3, ShadowToast.shownToastCount());
        } finally {
            CyanSdk.sFailure = null;
        }
    }

    @Test
    public void pictureAttachedToAPostShowsInItsRow() throws Exception {
        PersonDetailActivity detail = openHero(2);
        detail.findViewById(R.id.txt_comment).performClick();
        UMCommentListActivity list = follow(detail, UMCommentListActivity.class);
        // the user picks a 40x30 red picture from the album
        File picked = File.createTempFile("pick", ".png");
        // A 40x30 bitmap filled red and written as PNG gives a file whose size can be checked on
        // the row.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picked);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The attach button starts a picker for result; the reply handed back carries the file's
        // Uri as its data.
        list.findViewById(R.id.btn_attach_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        input(list, list.findViewById(R.id.umeng_comm_new_post_btn), "My build");
        // The file is removed once the post is made, and the row's picture is still expected
        // afterwards.
        picked.delete();

        ImageView attached = (ImageView) list.findViewById(R.id.attach_img);
        // Up to 100 rounds of 50 ms wait for a decoded bitmap to be set on the row.
        for (int i = 0; i < 100 && !(attached.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, attached.getVisibility());
        Bitmap shown = ((BitmapDrawable) attached.getDrawable()).getBitmap();
        // Width 40 and height 30 confirm that the picked picture shows at its own size.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }
}
