/*
 * Robolectric tests for the send-to-computer screen, run against a local StubServer. The first
 * test opens the screen with a saved HistoryWord and waits for the send to finish. It checks that
 * the share link is stored in the row's remark, shown on screen, and serves the word back over
 * /smwget until it is deleted. The second test covers an unsent row and the password checks on
 * et_mima. The static open, await and get helpers are reused by ResultScanActivityTest.
 */
package com.cylanor.myword.ui;

import static com.cylanor.myword.ui.HistroyInfoActivityTest.row;
import static com.cylanor.myword.ui.HistroyInfoActivityTest.save;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanor.myword.R;
import com.cylanor.myword.base.App;
import com.cylanor.myword.bean.HistoryWord;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ToComputerActivityTest {
    HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    static ToComputerActivity open(HistoryWord w) {
        return Robolectric.buildActivity(ToComputerActivity.class, new Intent().putExtra("historyword", w)).setup().get();
    }

    /**
     * Polls up to 200 times, sleeping 20 ms and idling the main looper each round, which gives
     * roughly 4 seconds. The final assertion makes a timeout fail the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(ToComputerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fetches a shared entry over plain http from App.ip, with the id URL-encoded.
     */
    static HttpURLConnection get(String id) throws Exception {
        return (HttpURLConnection) new URL("http://" + App.ip + "/smwget?id=" + URLEncoder.encode(id, "UTF-8")).openConnection();
    }

    @Test
    public void sendsShowsTheLinkAndDeletes() throws Exception {
        server = StubServer.start(0);
        App.ip = "127.0.0.1:" + server.getAddress().getPort();
        // The spaces, "&" and "=" test the encoding round trip, and the server must return the
        // word trimmed, as "a&b c=d".
        HistoryWord w = save(" a&b c=d ", "t1", "");
        ToComputerActivity a = open(w);
        await(() -> text(a, R.id.btn_submit).equals("已发送"));
        // The device id is 6 characters long, and the stored link ends with "-" followed by that
        // id.
        String uuid = App.getSMWUUID(a);
        assertEquals(6, uuid.length());
        String link = row("t1").getRemark();
        assertTrue(link.startsWith("https://" + App.ip + "/smwget?id=") && link.endsWith("-" + uuid));
        assertTrue(text(a, R.id.tv_url).contains(link));
        // The id is everything after "id=" in the stored link.
        String id = link.substring(link.indexOf("id=") + 3);
        assertEquals("a&b c=d", new String(get(id).getInputStream().readAllBytes(), StandardCharsets.UTF_8));

        // Reopening with a row whose remark already holds the link shows the link, disables submit
        // and shows the copy action.
        ToComputerActivity b = open(row("t1"));
        assertTrue(text(b, R.id.tv_url).contains(link));
        assertFalse(b.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(View.VISIBLE, b.findViewById(R.id.tv_copy).getVisibility());
        // Deleting shows "已从电脑端删除", empties the remark, and makes the server answer 404 for that
        // id.
        b.findViewById(R.id.btn_del).performClick();
        await(() -> text(b, R.id.tv_url).equals("已从电脑端删除"));
        assertEquals("", row("t1").getRemark());
        assertEquals(404, get(id).getResponseCode());
    }

    @Test
    public void emptyRowWaitsAndPasswordIsChecked() throws Exception {
        // A row with an empty remark shows the waiting text and hides the delete button.
        ToComputerActivity a = open(save("", "t2", ""));
        assertEquals("还未发送到电脑，请点击发送", text(a, R.id.tv_url));
        assertEquals(View.GONE, a.findViewById(R.id.btn_del).getVisibility());
        EditText mima = a.findViewById(R.id.et_mima);
        Button ok = a.findViewById(R.id.btn_ok);
        // The expected outcomes are: an empty password is rejected, a nine-digit one is rejected
        // with the length message, and "1234" is accepted.
        String[][] cases = {{"", "密码不能为空"}, {"123456789", "密码长度必须大于8"}, {"1234", "修改成功"}};
        for (String[] c : cases) {
            mima.setText(c[0]);
            ok.performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // An accepted password becomes the value that App.getSMWUUID returns.
        assertEquals("1234", App.getSMWUUID(a));
    }
}
