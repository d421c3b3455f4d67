/*
 * Robolectric tests of the VIP purchase screen against a local stub HTTP server. The server sits
 * in a static field and is started on first use. Each test logs in as a fresh user, opens
 * BuyVipActivity for a product type through open, and close destroys it afterwards. Payments go
 * through the stub PayTask, whose next answer a test can set, and through order states set on the
 * stub backend. Results are read from toasts, view visibility and CacheUtil. The last test covers
 * DialogUtils' loading stack and edit dialog on a plain Activity.
 */
package com.pribevel.wechatrestore.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cylanor.myword.base.App;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.beans.WxPayResultEvent;
import com.pribevel.wechatrestore.ui.login.LoginUtil;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.DialogUtils;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import stubserver.BackendHandlers;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest {
    /**
     * Static because JUnit makes a new instance for each test, so one server serves them all.
     */
    static HttpServer server;
    static final int OCR = ProductTypeEnum.TYPE_OCR_COMMON.getTypeno();
    /**
     * Holds whichever screen the test opened so close can destroy it.
     */
    ActivityController<BuyVipActivity> controller;

    @Before
    public void login() throws IOException {
        if (server == null) {
            // Port 0 gets a free port; App.ip is set before every test so all requests go to this
            // server.
            server = StubServer.start(0);
        }
        App.ip = "127.0.0.1:" + server.getAddress().getPort();
        // System.nanoTime makes each user name new, so no product bought in one test is owned in
        // another.
        assertTrue(LoginUtil.login("vip" + System.nanoTime(), "pw", false).isOk());
    }

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds, running queued main-looper tasks
     * each time so results posted from worker threads are delivered. The final assertion makes a
     * timeout fail the test.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void toast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Products load asynchronously, so the method waits until the list has at least one row before
     * returning.
     */
    BuyVipActivity open(int typeno) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyVipActivity.class).putExtra("producttypeno", typeno);
        controller = Robolectric.buildActivity(BuyVipActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.rvVipList);
        idleUntil(() -> list.getChildCount() > 0);
        return controller.get();
    }

    /**
     * Remembers the last order number before clicking and waits until it changes, so the returned
     * order is the one this click created and its state can be set on the stub backend.
     */
    static String payAndTakeOrder(BuyVipActivity a, String contact) throws InterruptedException {
        String before = BackendHandlers.lastOrderNo();
        ((EditText) a.findViewById(R.id.etContactPhone)).setText(contact);
        a.findViewById(R.id.tvbtnPay).performClick();
        idleUntil(() -> !Objects.equals(before, BackendHandlers.lastOrderNo()));
        return BackendHandlers.lastOrderNo();
    }

    @Test
    public void showsProductsOfTheTypeAndPriceFollowsChoice() throws Exception {
        BuyVipActivity a = open(OCR);
        RecyclerView list = a.findViewById(R.id.rvVipList);
        // The OCR type has two products, and the first, the monthly one at 12.0, is selected by
        // default.
        assertEquals(2, list.getChildCount());
        assertEquals("文字识别月度会员", ((TextView) list.getChildAt(0).findViewById(R.id.tvVipName)).getText().toString());
        assertTrue(list.getChildAt(0).isSelected());
        assertEquals("￥12.0", text(a, R.id.tvPrice));
        list.getChildAt(1).performClick();
        assertEquals("￥68.0", text(a, R.id.tvPrice));
        // With no wx_appid configured only Alipay is offered.
        assertEquals(View.VISIBLE, a.findViewById(R.id.flAlipay).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.flWxPay).getVisibility());
    }

    @Test
    public void alipayPaths() throws Exception {
        BuyVipActivity a = open(OCR);
        ((EditText) a.findViewById(R.id.etContactPhone)).setText("  ");
        a.findViewById(R.id.tvbtnPay).performClick();
        assertEquals("请填写联系方式。", ShadowToast.getTextOfLatestToast());
        // The stub PayTask answers 6001 by default, which the screen shows as "用户取消".
        payAndTakeOrder(a, "13800000000");
        toast("用户取消");
        // 8000 means still processing, so the screen asks the backend about the order; a closed
        // order gives the closed toast, and the screen stays open with no product added.
        PayTask.setNextAnswer("8000", "正在处理中");
        BackendHandlers.setOrderState(payAndTakeOrder(a, "13800000000"), BackendHandlers.PAY_STATE_CLOSE);
        toast("订单已关闭，请重新支付。");
        assertFalse(a.isFinishing() || CacheUtil.hasProduct(ProductTypeEnum.TYPE_OCR_COMMON));
        // 9000 with a paid order finishes the screen and puts the product in the cache.
        PayTask.setNextAnswer("9000", "");
        BackendHandlers.setOrderState(payAndTakeOrder(a, "13800000000"), BackendHandlers.PAY_STATE_SUCCESS);
        idleUntil(() -> a.isFinishing() && CacheUtil.hasProduct(ProductTypeEnum.TYPE_OCR_COMMON));
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatNotInstalledFailsAndResultEventIsShown() throws Exception {
        // The finally block restores both stub configs so later tests see Alipay only.
        BackendHandlers.setConfig("wx_appid", "wx0d1e2f3a4b5c6d7e");
        try {
            // With Alipay on, WeChat pay shows only when WeChat is installed and Alipay is not.
            CacheUtil.setConfigs(HttpManager.configs().getData());
            // Installing a package named com.tencent.mm makes WeChat appear installed, and the
            // splitter between the two pay options is then shown.
            PackageInfo wx = new PackageInfo();
            wx.packageName = "com.tencent.mm";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
            assertEquals(View.VISIBLE, open(OCR).findViewById(R.id.paySpliter).getVisibility());
            controller.destroy();
            // With WeChat removed and Alipay disabled, only WeChat pay is offered, and paying
            // through it fails with "支付失败".
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.tencent.mm");
            BackendHandlers.setConfig("disable_alipay", "true");
            CacheUtil.setConfigs(HttpManager.configs().getData());
            BuyVipActivity a = open(OCR);
            assertEquals(View.GONE, a.findViewById(R.id.flAlipay).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.flWxPay).getVisibility());
            payAndTakeOrder(a, "13800000000");
            toast("支付失败");
            // The open screen listens on the default EventBus and shows the event's message as a
            // toast.
            EventBus.getDefault().post(new WxPayResultEvent(false, null, "支付已取消"));
            toast("支付已取消");
        } finally {
            BackendHandlers.setConfig("disable_alipay", "false");
            BackendHandlers.setConfig("wx_appid", "");
        }
    }

    @Test
    public void unknownProductTypeFinishes() {
        // Without the producttypeno extra the screen finishes during onCreate, so create alone is
        // enough.
        controller = Robolectric.buildActivity(BuyVipActivity.class).create();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void tickerShowsLargestTimeUnitAndCycles() throws Exception {
        long now = System.currentTimeMillis();
        // Ages: 90,000,000 ms is 25 hours and shows "1天前"; 5,400,000 ms is 90 minutes and shows
        // "1小时前"; 150,000 ms is 2.5 minutes and shows "2分钟前"; 2,000 ms shows "1分钟前". So the
        // largest unit is floored, and anything under a minute shows as one minute.
        BackendHandlers.addHistory("139****0001", "开通了年度会员", now - 90_000_000L);
        BackendHandlers.addHistory("139****0002", "开通了月度会员", now - 5_400_000L);
        BackendHandlers.addHistory("139****0003", "开通了年度会员", now - 150_000L);
        BackendHandlers.addHistory("139****0004", "开通了月度会员", now - 2_000L);
        // n counts every history entry on the stub backend, not only the four added here.
        int n = HttpManager.getRecoveryHistory().getData().size();
        BuyVipActivity a = open(OCR);
        idleUntil(() -> text(a, R.id.tvNotice).length() > 0);
        Set<String> shown = new HashSet<>();
        // Advancing the main looper 5 seconds per step lets the ticker reach every entry in n
        // steps, assuming it moves one entry each 5 seconds.
        for (int i = 0; i < n; i++) {
            shown.add(text(a, R.id.tvNotice));
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("139****0001  开通了年度会员  1天前",
                "139****0002  开通了月度会员  1小时前", "139****0003  开通了年度会员  2分钟前", "139****0004  开通了月度会员  1分钟前")));
    }

    @Test
    public void loadingStackAndTrimmedEditText() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Loading dialogs stack: hideLoading closes the latest one first, then the one under it.
        DialogUtils.showLoading(a, false);
        Dialog first = ShadowDialog.getLatestDialog();
        DialogUtils.showLoading(a, "正在支付，请稍候...", false);
        Dialog second = ShadowDialog.getLatestDialog();
        DialogUtils.hideLoading();
        assertTrue(first.isShowing() && !second.isShowing());
        DialogUtils.hideLoading();
        assertFalse(first.isShowing());
        String[] got = new String[1];
        // The initial text has surrounding spaces; the callback must receive it trimmed.
        DialogUtils.showEditTextDialog(a, "修改", "  新的名字 ", "", (d, text) -> got[0] = text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The callback is posted to the main looper, so it runs only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新的名字", got[0]);
    }
}
