/*
 * Robolectric tests drive StartActivity through its start paths: the privacy and permission
 * dialogs, an unreachable backend, the login screen when auto-login is off, and files shared or
 * opened from other apps. Each test builds the activity from an intent, answers its dialogs in the
 * order they appear, and checks which activity it starts next and whether the start screen
 * finishes. The launcher intent, dialog stepping, started-intent lookup and screenshots come from
 * the inherited StartBase helpers. Backend behaviour comes from the stub server's BackendHandlers,
 * whose config one test changes and restores in a finally block.
 */
package com.pribevel.wechatrestore.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylanor.myword.base.App;
import com.cylanor.myword.ui.MainActivity;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.ui.activities.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;

import stubserver.BackendHandlers;

/** launch is the README's start command: it prints each screen and saves it under target/screens. */
public class StartFlowTest extends StartBase {
    @Test
    public void launch() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, LAUNCHER).setup().get();
        shot("1-start", start.getWindow().getDecorView());
        // The privacy dialog is the first one shown; the permission dialog appears only after it
        // is accepted, so each is fetched after the one before it.
        Dialog privacy = nextDialog(null);
        shot("2-privacy", privacy.getWindow().getDecorView());
        ok(privacy);
        Dialog permission = nextDialog(privacy);
        shot("3-permission", permission.getWindow().getDecorView());
        ok(permission);
        // The permission request is not made synchronously with the click, so the main looper is
        // run until Robolectric has recorded it.
        idleUntil(() -> shadowOf(start).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        // Earlier started intents are cleared so that nextStarted returns only the activity
        // started in answer to the grant.
        shadowOf(start).clearNextStartedActivities();
        // Permissions are granted before the callback runs, so any permission check made inside it
        // sees them granted. The new int[3] holds three zeros, and 0 is PERMISSION_GRANTED, so
        // three requested permissions are answered as granted.
        shadowOf(start.getApplication()).grantPermissions(request.requestedPermissions);
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        Intent main = nextStarted(start);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The success toast shows that the start screen logged in by itself before opening
        // MainActivity.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(start.isFinishing());
        // MainActivity is built from the exact intent StartActivity sent, so any extras it passes
        // reach the screenshot.
        shot("4-main", Robolectric.buildActivity(MainActivity.class, main).setup().get().getWindow().getDecorView());
    }

    @Test
    public void refusedPermissionsGoToMain() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, LAUNCHER).setup().get();
        Dialog privacy = nextDialog(null);
        ok(privacy);
        // android.R.id.button2 is the dialog's negative button; refusing permissions must still
        // lead to MainActivity.
        nextDialog(privacy).findViewById(android.R.id.button2).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void unreachableBackendShowsExitAlert() throws Exception {
        // Port 0 gets a free port, and the socket closes when the try block ends, so connecting to
        // that port is refused at once instead of hanging until a timeout.
        try (ServerSocket closed = new ServerSocket(0)) {
            App.ip = "127.0.0.1:" + closed.getLocalPort();
        }
        StartActivity start = Robolectric.buildActivity(StartActivity.class, LAUNCHER).setup().get();
        // With the backend down, the failure alert is the first dialog, ahead of any privacy
        // dialog.
        MaterialDialog alert = nextDialog(null);
        assertTrue(alert.getContentView().getText().toString().contains("连接服务器失败"));
        ok(alert);
        assertTrue(start.isFinishing());
    }

    @Test
    public void loginScreenWhenAutoLoginOff() throws Exception {
        // With auto-login off, the start screen opens LoginActivity instead of MainActivity; the
        // finally block turns it back on so later tests on the same stub server are unaffected.
        BackendHandlers.setConfig("system_auto_login", "false");
        try {
            // Registers the user that logIn types in, so only the password decides whether login
            // succeeds.
            assertTrue(HttpManager.registerLogin("zhang", "pw123").isOk());
            StartActivity start = startAndAgree(LAUNCHER, false);
            Intent intent = nextStarted(start);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            logIn(login, "wrong");
            // The login request completes asynchronously, so the looper is run until the error
            // toast appears; a wrong password must leave the screen open.
            idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(login.isFinishing());
            logIn(login, "pw123");
            idleUntil(login::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            // Robolectric does not pass the finished activity's result back on its own, so
            // RESULT_OK is delivered to the start screen by hand.
            shadowOf(start).receiveResult(intent, Activity.RESULT_OK, null);
            assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
            // Once the token has expired the stored registered user logs in again by itself.
            StartRulesTest.loginWithToken("h.", 1);
            // The token stored by loginWithToken carries exp 1, one second after the epoch, so it
            // counts as expired; the start screen still reaches MainActivity with no login screen
            // in between.
            assertEquals(MainActivity.class.getName(), nextStarted(startAndAgree(LAUNCHER, false)).getComponent().getClassName());
        } finally {
            BackendHandlers.setConfig("system_auto_login", "true");
        }
    }

    /**
     * Always types user zhang, the user registered in loginScreenWhenAutoLoginOff; only the
     * password varies.
     */
    private static void logIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText("zhang");
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void sharedFileGoesToConversion() throws Exception {
        // Registering a stream of the three bytes "doc" lets the content resolver serve this URI
        // without a real provider.
        Uri uri = Uri.parse("content://com.cylanor.myword.test/report.docx");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("doc".getBytes()));
        StartActivity start = startAndAgree(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri), true);
        MaterialDialog choice = nextDialog(null);
        // For a .docx the first offered conversion is word to pdf.
        assertEquals("word转pdf", choice.getItems().get(0).toString());
        // Clicking position 1 picks the second item, and the convert screen then shows "excel转pdf"
        // as its ability.
        choice.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        ok(choice);
        ConvertFileSelectActivity convert = Robolectric.buildActivity(ConvertFileSelectActivity.class, nextStarted(start)).setup().get();
        assertEquals("excel转pdf", ((TextView) convert.findViewById(R.id.tvAbility)).getText().toString());
        // The shared content is copied into the cache folder under the URI's last segment; its
        // length of 3 matches the "doc" bytes.
        File docx = new File(start.getCacheDir(), "report.docx");
        assertEquals(3, docx.length());
        // The convert screen receives the local copy's path, not the content URI.
        assertEquals(docx.getAbsolutePath(), ((TextView) convert.findViewById(R.id.tvFiles)).getText().toString());
        assertTrue(start.isFinishing());
    }

    @Test
    public void fileTypesAndMissingFile() throws Exception {
        // A .zip is unsupported, and the dialog message ends with the full list of supported
        // extensions.
        StartActivity start = startAndAgree(share(file("a.zip")), true);
        AlertDialog unsupported = nextDialog(null);
        String message = ((TextView) unsupported.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("不支持zip文件转换") && message.endsWith(start.getAllSupportFileExtensions()));
        // setIntent plus processIntent re-runs the intent handling on the same activity; a file
        // with no extension also gets the unsupported dialog.
        start.setIntent(share(file("notes")));
        start.processIntent();
        unsupported = nextDialog(unsupported);
        // The upper-case name SCAN.PDF is still offered pdf to word, so extension matching ignores
        // case.
        start.setIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file("SCAN.PDF")), "application/pdf"));
        start.processIntent();
        MaterialDialog choice = nextDialog(unsupported);
        assertEquals("pdf转word", choice.getItems().get(0).toString());
        // gone.pdf is never created, so the path check fails and the no-path notice is shown.
        start.setIntent(share(new File(start.getFilesDir(), "gone.pdf")));
        start.processIntent();
        MaterialDialog notice = nextDialog(choice);
        assertTrue(notice.getContentView().getText().toString().contains("没有获取到文件路径"));
        // Shared text brings no file: its nameless file gets the same notice, which closes the screen.
        start.setIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "你好"));
        start.processIntent();
        notice = nextDialog(notice);
        assertTrue(notice.getContentView().getText().toString().contains("没有获取到文件路径"));
        ok(notice);
        assertTrue(start.isFinishing());
    }

    /**
     * Shares a file URI through EXTRA_STREAM with no MIME type, so the file name alone decides the
     * type.
     */
    private static Intent share(File file) {
        return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    }

    /**
     * Creates an empty file in the files folder; createNewFile leaves an existing file as it is.
     */
    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        file.createNewFile();
        return file;
    }
}
