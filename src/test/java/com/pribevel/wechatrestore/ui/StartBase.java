/*
 * Shared base for Robolectric tests of StartActivity. Before each test it makes sure a StubServer
 * is running and points App.ip at it. The helpers idle the main looper until a condition holds,
 * wait for the next showing dialog and press its positive button, and take the next started
 * activity. Other helpers launch the start screen with optional permissions and accept its privacy
 * dialog. shot prints a view's visible texts and saves a PNG of the view under target/screens.
 */
package com.pribevel.wechatrestore.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylanor.myword.base.App;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public abstract class StartBase {
    /**
     * The server is static, so it is started once and reused by every test in the same JVM. It is
     * not stopped here.
     */
    static HttpServer server;
    /**
     * Launcher intent for starting the screen as if from the home screen.
     */
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        App.ip = "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Runs up to 2000 rounds of looper idle followed by a 10 ms sleep, about 20 seconds in all,
     * and then asserts the condition.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until the latest dialog is a different object from previous and is showing. Pass null
     * to wait for the first dialog. The cast is unchecked, so T must match the dialog actually
     * shown.
     */
    static <T extends Dialog> T nextDialog(Dialog previous) throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    static void ok(Dialog dialog) {
        // MaterialDialog has its own positive button id, and any other dialog is pressed through
        // the platform button1.
        dialog.findViewById(dialog instanceof MaterialDialog ? com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive : android.R.id.button1).performClick();
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        // The intent is only peeked while waiting, so it is consumed exactly once, after it
        // exists.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static StartActivity startAndAgree(Intent intent, boolean granted) throws InterruptedException {
        // Permissions are granted before setup so the screen sees them from the start. Passing
        // false leaves them ungranted.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        }
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // The privacy dialog is expected to be the first dialog shown after setup.
        Dialog privacy = nextDialog(null);
        ok(privacy);
        idleUntil(() -> !privacy.isShowing());
        return activity;
    }

    static void shot(String name, View view) throws IOException {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        System.out.println("[" + name + "] " + String.join(" | ", texts));
        // The bitmap takes the view's current size. createBitmap throws for a zero width or
        // height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth-first and skips every view that is not VISIBLE, along with its
     * children. A TextView with text adds that text with newlines turned into spaces, an ImageView
     * adds "<picture>", and an empty TextView adds nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ImageView) {
            texts.add("<picture>");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
