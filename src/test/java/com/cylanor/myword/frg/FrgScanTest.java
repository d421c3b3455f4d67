/*
 * Robolectric tests of the scan screen. Each test builds a MainActivity, feeds it a generated
 * picture through the camera or album entry of the add-image popup, waits for the recognition
 * thread, and checks the shown text, the saved HistoryWord row, the result menu and the error
 * dialogs. draw makes the pictures, save writes them, and turn90 tags them for the rotation cases;
 * row finds the saved record by the time text the screen shows. The last two tests call ImageUtils
 * directly to check its loading and resampling rules.
 */
package com.cylanor.myword.frg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.cylanor.myword.R;
import com.cylanor.myword.base.App;
import com.cylanor.myword.bean.HistoryWord;
import com.cylanor.myword.ui.MainActivity;
import com.cylanor.myword.util.ImageUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrgScanTest {
    /**
     * Two lines, so the recognized text must keep the newline between them.
     */
    static final String TEXT = "Hello scanner world\nSecond line 2024";

    public static String save(Bitmap b, Bitmap.CompressFormat format) throws Exception {
        // The name always ends in .jpg, also for PNG data; quality 100 keeps JPEG loss as small as
        // possible.
        File f = File.createTempFile("pic", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(format, 100, out);
        }
        return f.getPath();
    }

    public static Bitmap draw(int w, int h, String text) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(48);
        String[] lines = text.split("\n");
        // Line i is drawn at x 40 with baseline 80 + 80 * i on white, at text size 48; TEXT's two
        // lines sit at baselines 80 and 160, inside a 240-high picture.
        for (int i = 0; i < lines.length; i++) c.drawText(lines[i], 40, 80 + i * 80, p);
        return b;
    }

    static void turn90(String path) throws Exception {
        ExifInterface exif = new ExifInterface(path);
        // Only the EXIF orientation tag changes; the stored pixels stay as they are, so a reader
        // that honours EXIF has to turn them by 90 degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    /** A JPEG whose EXIF asks for a turn, cut off before its pixel data. */
    public static String turnedButUndecodable() throws Exception {
        // A blank 100x50 JPEG whose EXIF then asks for a turn, so its orientation can be read
        // while its picture can't.
        String path = save(draw(100, 50, ""), Bitmap.CompressFormat.JPEG);
        turn90(path);
        byte[] b = Files.readAllBytes(Paths.get(path));
        // Starts after the two-byte start-of-image marker and steps over each APPn segment, whose
        // second marker byte lies in 0xE0 to 0xEF. Each step adds two marker bytes plus the
        // segment's big-endian length, so i ends at the first marker after the EXIF block.
        int i = 2;
        while ((b[i + 1] & 0xF0) == 0xE0) i += 2 + ((b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF));
        // Keeps the bytes up to i and writes the end-of-image marker over the two bytes at i, so
        // the file has headers and EXIF but no image data.
        byte[] cut = Arrays.copyOf(b, i + 2);
        cut[i] = (byte) 0xFF;
        cut[i + 1] = (byte) 0xD9;
        Files.write(Paths.get(path), cut);
        return path;
    }

    static MainActivity main() {
        // setup takes the activity through create, start and resume; idling the main looper then
        // runs whatever those steps posted.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static FrgScan frg(MainActivity a) {
        // The scan fragment sits in fl_content of the platform fragment manager, not the support
        // one.
        return (FrgScan) a.getFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** Picks the picture through the camera entry of the popup and waits for the recognition. */
    static void scan(MainActivity a, String picture) throws Exception {
        pick(a, picture, 0);
    }

    /** Item 0 is the camera, item 1 the album. */
    static void pick(MainActivity a, String picture, int item) throws Exception {
        // Set before the click, so the path is in place when the camera entry starts
        // CameraActivity.
        CameraActivity.scene = picture;
        a.findViewById(R.id.ll_addimg).performClick();
        // The click on the add-image area opens the popup list; clickOnItem picks camera or album,
        // and the screen then starts an activity for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        // The camera branch actually creates the started CameraActivity and returns its result
        // code; the album branch answers the pick intent with a file Uri of the picture.
        if (item == 0) {
            CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, i).create().get();
            shadowOf(a).receiveResult(i, shadowOf(cam).getResultCode(), null);
        } else {
            assertEquals(Intent.ACTION_PICK, i.getAction());
            shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture))));
        }
        // Recognition runs on threads named decodeingThread; each one is joined for up to 20
        // seconds, and idling the main looper afterwards delivers what it posted back to the UI.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("decodeingThread")) t.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static HistoryWord row(MainActivity a) throws Exception {
        // Finds the saved HistoryWord whose time column equals the time shown on screen, so two
        // scans with the same shown time would match the same row.
        return App.getDataBase(a).findFirst(Selector.from(HistoryWord.class).where(WhereBuilder.b("time", "=", text(a, R.id.tv_time))));
    }

    @Test
    public void scanShowsTextAndSavesHistory() throws Exception {
        MainActivity a = main();
        // A 700x240 PNG of TEXT; the camera path must show the text, reveal the result area and
        // store a history row that is not collected.
        String picture = save(draw(700, 240, TEXT), Bitmap.CompressFormat.PNG);
        scan(a, picture);
        assertEquals(TEXT, text(a, R.id.et_result));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_result).getVisibility());
        HistoryWord row = row(a);
        assertEquals(TEXT, row.getWord());
        assertEquals(0, row.getCollection());
        // The row points to a separate copy of the picture with the boxes drawn in, still 700
        // wide.
        assertNotEquals(picture, row.getCropperImage());
        Bitmap boxed = BitmapFactory.decodeFile(row.getCropperImage());
        assertEquals(700, boxed.getWidth());
        // The pixel on the left edge r[0] of the rectangle FrgScan keeps in mwholdTextLineRect,
        // halfway between r[1] and r[3], must be clearly green, with green above twice the red.
        int[] r = FrgScan.mwholdTextLineRect;
        int px = boxed.getPixel(r[0], (r[1] + r[3]) / 2);
        assertTrue(Color.green(px) > 2 * Color.red(px));

        // Copy puts the result on the clipboard and toasts the copied message; share starts a
        // chooser whose EXTRA_INTENT carries the text.
        a.findViewById(R.id.tv_copy).performClick();
        assertEquals(TEXT, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuCollectsAndEditsTheScan() throws Exception {
        MainActivity a = main();
        String picture = save(draw(700, 240, TEXT), Bitmap.CompressFormat.PNG);
        scan(a, picture);
        String first = text(a, R.id.tv_time);
        // A one-second pause makes the second scan's shown time differ, which the next assert
        // checks and row depends on to find the newer record.
        Thread.sleep(1000);
        scan(a, picture);
        assertNotEquals(first, text(a, R.id.tv_time));
        // Collect flips both the static MainActivity.isCollection and the row's collection flag
        // and swaps the icon to menu_collectioned; a second click undoes all three.
        shadowOf(a).clickMenuItem(R.id.collection);
        assertTrue(MainActivity.isCollection);
        assertEquals(1, row(a).getCollection());
        assertEquals(R.drawable.menu_collectioned, shadowOf(shadowOf(a).getOptionsMenu().findItem(R.id.collection).getIcon()).getCreatedFromResId());
        shadowOf(a).clickMenuItem(R.id.collection);
        assertFalse(MainActivity.isCollection);
        assertEquals(0, row(a).getCollection());

        EditText result = a.findViewById(R.id.et_result);
        assertFalse(result.isEnabled());
        // Edit enables the result field and renames the item to the save label; pressing it again
        // saves the text and remark, restores the edit label and locks the field.
        shadowOf(a).clickMenuItem(R.id.edit);
        assertEquals("保存", shadowOf(a).getOptionsMenu().findItem(R.id.edit).getTitle());
        assertTrue(result.isEnabled());
        result.setText(" Edited text ");
        ((EditText) a.findViewById(R.id.et_remark)).setText("note");
        shadowOf(a).clickMenuItem(R.id.edit);
        assertEquals("编辑", shadowOf(a).getOptionsMenu().findItem(R.id.edit).getTitle());
        assertFalse(result.isEnabled());
        // The saved word is trimmed: " Edited text " is stored as "Edited text".
        assertEquals("Edited text", row(a).getWord());
        assertEquals("note", row(a).getRemark());
    }

    @Test
    public void beforeAnyPictureTheMenuAsksForOne() {
        // isCollection is static and carries over between tests in one process, so it is cleared
        // first.
        MainActivity.isCollection = false;
        MainActivity a = main();
        shadowOf(a).clickMenuItem(R.id.collection);
        // With no picture yet, collect and edit only toast the choose-a-photo-first message and
        // change nothing; copy toasts that no scan result exists.
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isCollection);
        // Clearing the toasts makes the next check see only the edit click's toast.
        ShadowToast.reset();
        shadowOf(a).clickMenuItem(R.id.edit);
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
        assertEquals("编辑", shadowOf(a).getOptionsMenu().findItem(R.id.edit).getTitle());
        a.findViewById(R.id.tv_copy).performClick();
        assertEquals("未获取到扫描结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRecognitions() throws Exception {
        MainActivity a = main();
        // A blank picture from the album yields no text, so the no-data view shows with its
        // tap-to-retry message.
        pick(a, save(draw(400, 200, ""), Bitmap.CompressFormat.PNG), 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());
        assertEquals("图片识别失败，点击重试", text(a, R.id.tv_nodata));
        File notPicture = File.createTempFile("pic", ".jpg");
        // An empty file and then a truncated JPEG both end in the no-picture dialog; resetting the
        // dialogs in between makes the second check read a new dialog.
        scan(a, notPicture.getPath());
        assertEquals("没有选择图片文件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.reset();
        scan(a, turnedButUndecodable());
        assertEquals("没有选择图片文件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Another screen's fragment closing the shared engine makes the next recognition fail.
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
        // pause, stop and destroy run in the framework's order, so the other screen's fragment
        // goes through its full teardown.
        other.pause().stop().destroy();
        scan(a, save(draw(700, 240, TEXT), Bitmap.CompressFormat.PNG));
        assertEquals("图片识别失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void exifRotationTurnsThePictureUpright() throws Exception {
        Matrix m = new Matrix();
        m.postRotate(-90);
        Bitmap upright = draw(700, 240, TEXT);
        // The picture is drawn upright, turned -90 degrees to 240x700 and tagged with the EXIF
        // 90-degree turn; only honouring the tag brings the width back to 700 and makes the lines
        // readable.
        String picture = save(Bitmap.createBitmap(upright, 0, 0, 700, 240, m, true), Bitmap.CompressFormat.JPEG);
        turn90(picture);
        MainActivity a = main();
        scan(a, picture);
        assertEquals(700, frg(a).mBitmap.getWidth());
        assertEquals(TEXT, text(a, R.id.et_result));
    }

    @Test
    public void onlyPicturesLargeOnBothSidesAreSampledAndNoLanguageShowsTheLibraryDialog() throws Exception {
        MainActivity a = main();
        // With mOpenSetLangFlg at 0 the scan ends in the dialog about library files, which is
        // checked through its message.
        frg(a).mOpenSetLangFlg = 0;
        // 4100x1999 is large on one side only and keeps its full width.
        scan(a, save(Bitmap.createBitmap(4100, 1999, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG));
        assertEquals(4100, frg(a).mBitmap.getWidth());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("库文件"));
        // One pixel taller, 4100x2001 is sampled, and its width drops to 1366, which is 4100
        // divided by 3 and rounded down.
        scan(a, save(Bitmap.createBitmap(4100, 2001, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG));
        assertEquals(1366, frg(a).mBitmap.getWidth());
    }

    @Test
    public void displayLoadsWebAndContentAddressesAsGiven() {
        Context c = RuntimeEnvironment.getApplication();
        // The loader must be initialised before displayImage; the callback records each uri when
        // loading starts, in call order.
        ImageUtils.getImageLoader().init(ImageLoaderConfiguration.createDefault(c));
        List<String> uris = new ArrayList<>();
        ImageUtils.ImageLoadCallback<ImageView> started = new ImageUtils.ImageLoadCallback<ImageView>() {
            public void onLoadingStarted(String uri, View view) {
                uris.add(uri);
            }

            public void onLoadCompleted(ImageView v, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            }

            public void onLoadFailed(ImageView v, String url, Drawable drawable) {
            }
        };
        ImageView v = new ImageView(c);
        ImageUtils.displayImage(c, v, "https://127.0.0.1:9/a.png", started);
        ImageUtils.displayImage(c, v, "content://media/external/images/1", 4, started);
        ImageUtils.displayImage(c, v, "/sdcard/a.jpg", started);
        assertEquals("https://127.0.0.1:9/a.png", uris.get(0));
        assertEquals("content://media/external/images/1", uris.get(1));
        assertTrue(uris.get(2).startsWith("file:///"));
    }

    @Test
    public void resampleKeepsItsLimits() throws Exception {
        String out = File.createTempFile("out", ".jpg").getPath();
        // An 80x300 picture is refused for target 1000; 600x400 is scaled up to width 1000 with
        // height 400 * 1000 / 600 = 666.7, rounded to 667.
        assertFalse(ImageUtils.resampleImage(save(Bitmap.createBitmap(80, 300, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG), out, 1000, 90));
        assertTrue(ImageUtils.resampleImage(save(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG), out, 1000, 90));
        Bitmap b = BitmapFactory.decodeFile(out);
        assertEquals(1000, b.getWidth());
        assertEquals(667, b.getHeight());
        // A 2500x500 picture comes out as 1200x240: the 5:1 ratio holds, but the width is not the
        // 1000 passed in.
        assertTrue(ImageUtils.resampleImage(save(Bitmap.createBitmap(2500, 500, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG), out, 1000, 90));
        b = BitmapFactory.decodeFile(out);
        assertEquals(1200, b.getWidth());
        assertEquals(240, b.getHeight());
    }
}
