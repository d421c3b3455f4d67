/*
 * Robolectric tests for the history detail screen. Each test stores a HistoryWord row through the
 * app database, opens the screen with it as the "historyword" extra, drives the menu items and
 * buttons, and then reads the row back by its time to confirm that every change was written. The
 * static save and row helpers are shared with the other screen tests. Because row looks entries up
 * by time, each test saves its rows under a time value of its own. The second test opens the
 * screen with no extra and expects collect and save to report that there is no data.
 */
package com.cylanor.myword.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cylanor.myword.R;
import com.cylanor.myword.base.App;
import com.cylanor.myword.bean.HistoryWord;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistroyInfoActivityTest {

    /**
     * Builds an entry with the fixed name "标题" and writes it with saveOrUpdate. The returned
     * object can then be passed as an extra and matched later through row by its time.
     */
    static HistoryWord save(String word, String time, String remark) throws Exception {
        HistoryWord w = new HistoryWord();
        w.setName("标题");
        w.setWord(word);
        w.setTime(time);
        w.setRemark(remark);
        App.getDataBase(RuntimeEnvironment.getApplication()).saveOrUpdate(w);
        return w;
    }

    /**
     * Reads back the first row whose time column equals the given value. Every persistence check
     * in these tests goes through this lookup.
     */
    static HistoryWord row(String time) throws Exception {
        return App.getDataBase(RuntimeEnvironment.getApplication())
                .findFirst(Selector.from(HistoryWord.class).where(WhereBuilder.b("time", "=", time)));
    }

    @Test
    public void showsCollectsEditsAndSendsTheEntry() throws Exception {
        HistoryWord w = save("第一行", "2024-01-02 03:04:05", "备注一");
        // The ad flag is static. It is on only while the screen is built, so the ad container gets
        // its child, and it is switched off again so it does not carry into later tests.
        App.isShowAd = true;
        HistroyInfoActivity a = Robolectric.buildActivity(HistroyInfoActivity.class,
                new Intent().putExtra("historyword", w)).setup().get();
        App.isShowAd = false;
        ViewGroup ad = a.findViewById(R.id.rl_ad);
        assertEquals(1, ad.getChildCount());
        assertEquals(View.GONE, ad.getVisibility());
        // Runs the work posted to the main looper, so the fields are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity sa = shadowOf(a);
        assertEquals("标题", a.et_title.getText().toString());
        assertEquals("第一行", a.et_result.getText().toString());
        assertEquals("备注一", a.et_remark.getText().toString());
        assertEquals("2024-01-02 03:04:05", a.tv_time.getText().toString());

        // Collection is a toggle. The first click stores 1 and swaps in the collected icon, and
        // the second click stores 0 and restores the plain icon.
        sa.clickMenuItem(R.id.collection);
        assertTrue(a.isCollection);
        assertEquals(1, row(w.getTime()).getCollection());
        assertEquals(R.drawable.menu_collectioned, shadowOf(sa.getOptionsMenu().findItem(R.id.collection).getIcon()).getCreatedFromResId());
        sa.clickMenuItem(R.id.collection);
        assertEquals(0, row(w.getTime()).getCollection());
        assertEquals(R.drawable.menu_no_collection, shadowOf(sa.getOptionsMenu().findItem(R.id.collection).getIcon()).getCreatedFromResId());

        // Edit is also a toggle. The first click enables the fields and retitles the item "保存".
        // The second click saves and reverts the title to "编辑", and the title is stored trimmed,
        // so " 新标题 " becomes "新标题".
        sa.clickMenuItem(R.id.edit);
        assertEquals("保存", sa.getOptionsMenu().findItem(R.id.edit).getTitle().toString());
        a.et_title.setText(" 新标题 ");
        a.et_result.setText("改过的字");
        sa.clickMenuItem(R.id.edit);
        assertEquals("编辑", sa.getOptionsMenu().findItem(R.id.edit).getTitle().toString());
        assertFalse(a.et_result.isEnabled());
        assertEquals("新标题", row(w.getTime()).getName());
        assertEquals("改过的字", row(w.getTime()).getWord());

        // The intent must carry the edited word rather than the one first passed in, so the screen
        // sends its current entry.
        a.findViewById(R.id.tv_sendtocomputer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = sa.getNextStartedActivity();
        assertEquals(ToComputerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("改过的字", ((HistoryWord) next.getSerializableExtra("historyword")).getWord());
    }

    @Test
    public void withoutAnEntryCollectAndSaveSayThereIsNone() {
        // The screen is opened without a "historyword" extra, so it has no entry.
        ShadowActivity sa = shadowOf(Robolectric.buildActivity(HistroyInfoActivity.class).setup().get());
        sa.clickMenuItem(R.id.collection);
        assertEquals("未获取到数据", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the next assertion proves the second edit click raised it, not
        // the earlier collection click.
        ShadowToast.reset();
        // The first click enters edit mode, and the second tries to save the missing entry.
        sa.clickMenuItem(R.id.edit);
        sa.clickMenuItem(R.id.edit);
        assertEquals("未获取到数据", ShadowToast.getTextOfLatestToast());
    }
}
