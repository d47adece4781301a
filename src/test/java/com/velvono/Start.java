package com.velvono;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.pvp.PersonSelectActivity;
import com.velvono.pvp.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import webstandin.WebStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): builds the splash screen as Android would, lets its loader finish, follows the
 * intent it starts to the main screen, prints the texts that screen shows and saves target/main-screen.png.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Runs Welcome until it starts the next screen, and builds that screen. */
    public static PersonSelectActivity launch() throws Exception {
        WebStandIn.start();
        // the first bitmap decode sets native graphics up on its thread: here, before any loader's
        BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                com.velvono.mobilelegends.R.drawable.ic_null);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Intent next = null;
        // Waits at most 300 × 50 ms, about 15 s, for Welcome to start the next screen.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(welcome).getNextStartedActivity();
        }
        // Built from Welcome's own Intent so its extras reach the main screen.
        PersonSelectActivity main = Robolectric.buildActivity(PersonSelectActivity.class, next).setup().get();
        settle();
        return main;
    }

    /** Lets the main screen's background loads post their results. */
    public static void settle() throws InterruptedException {
        // A fixed 20 rounds of about 1 s in all, with no end condition.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts of the shown TextViews under a view, in screen order. */
    public static void visibleTexts(View v, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, so the subtree is skipped too.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out so they add no blank lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                visibleTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity main = launch();
        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        visibleTexts(root, texts);
        System.out.println("== " + main.getClass().getSimpleName() + " shows ==\n" + texts);

        // Laid out at the bitmap's own size, 480 by 800, so the drawing fills it exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
