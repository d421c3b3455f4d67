/*
 * Robolectric test of the web view screen. The screen loads the "url" extra and shows the "title"
 * extra in the action bar. The refresh item reloads the page. Back goes back inside the web view
 * while it can and finishes the screen otherwise. A second launch with a translation URL and no
 * title shows "翻译".
 */
package com.cylanor.myword.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cylanor.myword.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheUrlWithItsTitleRefreshesAndGoesBack() {
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("url", "https://m.baidu.com/s?word=a").putExtra("title", "百度一下")).setup().get();
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webview));
        assertEquals("https://m.baidu.com/s?word=a", web.getLastLoadedUrl());
        assertEquals("百度一下", a.getActionBar().getTitle());
        shadowOf(a).clickMenuItem(R.id.refresh);
        assertEquals(1, web.getReloadInvocations());
        // The shadow's can-go-back flag decides which branch onBackPressed takes.
        web.setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(a.isFinishing());
        web.setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // This launch passes no title extra, so the "翻译" title comes from the screen itself for
        // this URL.
        a = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://fanyi.baidu.com/#zh/en/a")).setup().get();
        assertEquals("翻译", a.getActionBar().getTitle());
    }
}
