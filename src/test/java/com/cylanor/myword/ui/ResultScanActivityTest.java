/*
 * Robolectric tests for the scan result screen. Each test draws TEXT into an image file and opens
 * the screen with "is_bd" and "imagePath" extras. It then waits until the result field holds the
 * recognised text and a HistoryWord row with that text and the image path exists under the
 * displayed time. Handwriting mode and the network failures use a local StubServer reached through
 * App.ip. Because results arrive asynchronously, the checks use ToComputerActivityTest.await,
 * which idles the main looper between polls. The static values the tests change are restored in
 * reset after each test. BDOrc's JSON parsing is also checked directly.
 */
package com.cylanor.myword.ui;

import static com.cylanor.myword.ui.HistroyInfoActivityTest.row;
import static com.cylanor.myword.ui.ToComputerActivityTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.cylanor.myword.R;
import com.cylanor.myword.base.App;
import com.cylanor.myword.bean.HistoryWord;
import com.cylanor.myword.frg.FrgScanTest;
import com.cylanor.myword.util.BDOrc;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResultScanActivityTest {
    /**
     * The text drawn into the test picture. Recognition is expected to return it exactly, with
     * both lines joined by a newline.
     */
    static final String TEXT = "Hello result screen\nSecond line 2024";
    /**
     * Captured when the test instance is created, so reset can restore the address that
     * startServer overrides.
     */
    final String ip = App.ip;
    HttpServer server;

    @After
    public void reset() {
        // Pending main looper work is finished first, before the server goes away and the statics
        // are reset under it.
        shadowOf(Looper.getMainLooper()).idle();
        if (server != null) server.stop(0);
        App.ip = ip;
        App.isShouXie = false;
        MainActivity.hasGotToken = false;
        MainActivity.token = null;
    }

    static String picture() throws Exception {
        // Renders TEXT on a 640×200 bitmap with the FrgScanTest helpers, saves it as PNG, and
        // returns the file path.
        return FrgScanTest.save(FrgScanTest.draw(640, 200, TEXT), Bitmap.CompressFormat.PNG);
    }

    static ResultScanActivity open(String path) {
        // A null path leaves the "imagePath" extra out altogether, which is the missing-path case.
        Intent i = new Intent().putExtra("is_bd", true);
        if (path != null) i.putExtra("imagePath", path);
        return Robolectric.buildActivity(ResultScanActivity.class, i).setup().get();
    }

    void startServer() throws Exception {
        server = StubServer.start(0);
        // Port 0 lets the system pick a free port, and App.ip is pointed at whichever port the
        // server got.
        App.ip = "127.0.0.1:" + server.getAddress().getPort();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    void assertShownAndSaved(ResultScanActivity a, String path) throws Exception {
        await(() -> TEXT.equals(a.et_result.getText().toString()));
        // The row is found by the displayed time, so this also checks that the time is shown
        // together with the result.
        HistoryWord w = row(a.tv_time.getText().toString());
        assertEquals(TEXT, w.getWord());
        assertEquals(path, w.getCropperImage());
    }

    @Test
    public void generalModeShowsSavesCollectsEditsAndSends() throws Exception {
        String path = picture();
        ResultScanActivity a = open(path);
        assertEquals("扫描结果", a.getActionBar().getTitle());
        assertShownAndSaved(a, path);
        String time = a.tv_time.getText().toString();
        ShadowActivity sa = shadowOf(a);

        sa.clickMenuItem(R.id.collection);
        assertEquals(1, row(time).getCollection());
        assertEquals(R.drawable.menu_collectioned, shadowOf(sa.getOptionsMenu().findItem(R.id.collection).getIcon()).getCreatedFromResId());
        sa.clickMenuItem(R.id.collection);
        assertEquals(0, row(time).getCollection());
        assertFalse(a.isCollection);

        sa.clickMenuItem(R.id.edit);
        assertEquals("保存", sa.getOptionsMenu().findItem(R.id.edit).getTitle().toString());
        // The surrounding spaces must be trimmed on save, so the stored word is "改过的字".
        a.et_result.setText(" 改过的字 ");
        a.et_remark.setText("备注");
        sa.clickMenuItem(R.id.edit);
        assertEquals("编辑", sa.getOptionsMenu().findItem(R.id.edit).getTitle().toString());
        assertFalse(a.et_result.isEnabled());
        assertEquals("改过的字", row(time).getWord());
        assertEquals("备注", row(time).getRemark());

        a.findViewById(R.id.tv_sendtocomputer).performClick();
        Intent next = sa.getNextStartedActivity();
        assertEquals(ToComputerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("改过的字", ((HistoryWord) next.getSerializableExtra("historyword")).getWord());
        // Lets the sending work settle on the main looper before the add-picture flow starts.
        shadowOf(Looper.getMainLooper()).idle();
        // CameraActivity's static scene field is set to the test picture path before tv_add starts
        // that screen.
        CameraActivity.scene = path;
        a.findViewById(R.id.tv_add).performClick();
        Intent cam = sa.getNextStartedActivityForResult().intent;
        // The camera is asked to write its output somewhere under the app's download directory.
        assertTrue(cam.getStringExtra("outputFilePath").startsWith(App.getDownloadDir()));
        // The camera screen is built from the captured intent, and its result code is handed back
        // to the scan screen. The scan screen must then recognise the picture again and show TEXT
        // once more.
        sa.receiveResult(cam, shadowOf(Robolectric.buildActivity(CameraActivity.class, cam).create().get()).getResultCode(), null);
        await(() -> TEXT.equals(a.et_result.getText().toString()));
    }

    @Test
    public void handwritingModeUsesTheTokenFromTheMainScreen() throws Exception {
        startServer();
        // Creating the main screen fetches a token from the stub server. Handwriting mode needs
        // that token, so the test waits for hasGotToken before it switches the mode on.
        Robolectric.buildActivity(MainActivity.class).create();
        await(() -> MainActivity.hasGotToken);
        App.isShouXie = true;
        String path = picture();
        ResultScanActivity a = open(path);
        // In handwriting mode the title gets the "(手写)" suffix.
        assertEquals("扫描结果(手写)", a.getActionBar().getTitle());
        assertShownAndSaved(a, path);
    }

    @Test
    public void bdOrcJoinsTheLinesAndGivesNothingForAnError() {
        // BDOrc joins the "words" of each words_result entry with newlines. An error response and
        // text that is not JSON both yield an empty string.
        assertEquals("第一行\nline 2\n3", BDOrc.getStringByBDjson("{\"words_result\":[{\"words\":\"第一行\"},{\"words\":\"line 2\"},{\"words\":\"3\"}],\"words_result_num\":3}"));
        assertEquals("", BDOrc.getStringByBDjson("{\"error_code\":110,\"error_msg\":\"Access token invalid\"}"));
        assertEquals("", BDOrc.getStringByBDjson("<html>"));
    }

    @Test
    public void noPathShowsTheErrorAndTheMenuAsksForAPicture() throws Exception {
        ResultScanActivity a = open(null);
        assertEquals("图片路径错误", ShadowToast.getTextOfLatestToast());
        ShadowActivity sa = shadowOf(a);
        sa.clickMenuItem(R.id.collection);
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isCollection);
        sa.clickMenuItem(R.id.edit);
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
        assertEquals("编辑", sa.getOptionsMenu().findItem(R.id.edit).getTitle().toString());
        // An empty path gets the same toast as a missing one.
        open("");
        assertEquals("图片路径错误", ShadowToast.getTextOfLatestToast());
        // A file that exists but cannot be decoded gets an alert dialog instead of a toast.
        open(FrgScanTest.turnedButUndecodable());
        assertEquals("没有选择图片文件", dialogMessage());
    }

    @Test
    public void handwritingFailures() throws Exception {
        // Handwriting mode without a token gives a toast and closes the progress dialog.
        App.isShouXie = true;
        String path = picture();
        open(path);
        assertEquals("初始化错误，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An empty token with the server running puts the error text into the result field and
        // leaves the time empty.
        MainActivity.hasGotToken = true;
        MainActivity.token = "";
        startServer();
        ResultScanActivity a = open(path);
        await(() -> a.et_result.getText().toString().equals("识别出错了，请重试。。"));
        assertEquals("", a.tv_time.getText().toString());

        // With the server stopped, the request fails and an alert reports "图片识别失败".
        server.stop(0);
        MainActivity.token = "t";
        open(path);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "图片识别失败".equals(dialogMessage()));
        // A screen left before the answer comes shows no dialog.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // This socket listens with a backlog of 1 but never accepts or answers, so the request
            // stays pending while the screen is paused, stopped and destroyed.
            App.ip = "127.0.0.1:" + silent.getLocalPort();
            Robolectric.buildActivity(ResultScanActivity.class, new Intent().putExtra("imagePath", path)).setup().pause().stop().destroy();
        }
        // Once the screen is gone, its progress dialog must close, and the latest dialog must
        // still be that ProgressDialog rather than a new alert.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
