/*
 * Checks of the login cache, config lookups, VIP rules and SafeHandler, run against the stub
 * backend set up by StartBase. loginWithToken stores a hand-built token so a test can choose its
 * expiry, and StartFlowTest reuses it to force an expired login. The VIP test walks one user from
 * no products through a paid OCR month to an expired product, then swaps the cached configs.
 */
package com.pribevel.wechatrestore.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.pribevel.wechatrestore.constants.*;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.*;
import com.pribevel.wechatrestore.ui.login.LoginUtil;
import com.pribevel.wechatrestore.utils.*;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CompletableFuture;

import stubserver.BackendHandlers;

public class StartRulesTest extends StartBase {
    /**
     * Builds the token as head + base64url payload + ".s", so head "h." gives three dot-separated
     * parts and "h.h." gives four. exp is in seconds since the epoch, and the return value is
     * whether CacheUtil then treats the user as logged in.
     */
    static boolean loginWithToken(String head, long exp) {
        String payload = Base64.encodeToString(("{sub:'韩',exp:" + exp + "}").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
        CacheUtil.setLoginData(GsonUtil.fromJson("{token:'" + head + payload + ".s',configs:{}}", LoginData.class));
        return CacheUtil.isLogin();
    }

    @Test
    public void tokenValidityAndExpiry() {
        // Seconds, to match the unit of exp in the token payload.
        long now = System.currentTimeMillis() / 1000;
        assertFalse(CacheUtil.isLogin());
        assertTrue(LoginUtil.login("li", "pw", false).isOk());
        assertTrue(CacheUtil.isLogin());
        // An expiry 10 seconds past still counts as logged in while 60 seconds past does not, so
        // the check allows some leeway between those two values.
        assertTrue(loginWithToken("h.", now - 10));
        assertFalse(loginWithToken("h.", now - 60));
        // A four-part token is refused even though its expiry is a minute ahead.
        assertFalse(loginWithToken("h.h.", now + 60));
        assertTrue(loginWithToken("h.", now + 60));
    }

    @Test
    public void ensureLoginWhenLoggedInWithoutSuccessCallback() {
        assertTrue(LoginUtil.login("zhao", "pw", false).isOk());
        // Passes if ensureLogin does not throw when the user is already logged in and no success
        // callback was given.
        LoginUtil.of(Robolectric.buildActivity(FragmentActivity.class).setup().get(), new SafeHandler(msg -> {})).ensureLogin();
    }

    @Test
    public void configDefaults() {
        // Before any configs are set, auto-login and is_charge default to true and wx_appid to the
        // empty string.
        assertTrue(CacheUtil.isAutoLogin() && CacheUtil.getConfigBoolean(SysConfigEnum.IS_CHARGE));
        assertEquals("", CacheUtil.getConfig(SysConfigEnum.WX_APPID));
        // is_charge "no" is not read as true, an absent disable_alipay is false, and count "x" is
        // not a number, so getConfigInt returns the default 7.
        CacheUtil.setConfigs(GsonUtil.fromJson("{wx_appid:'wx42',is_charge:'no',count:'x'}", Map.class));
        assertEquals("wx42", CacheUtil.getConfig(SysConfigEnum.WX_APPID));
        assertFalse(CacheUtil.getConfigBoolean(SysConfigEnum.IS_CHARGE) || CacheUtil.getConfigBoolean(SysConfigEnum.DISABLE_ALIPAY));
        assertEquals(7, CacheUtil.getConfigInt("count", 7));
        // Null configs leave an empty map rather than null.
        CacheUtil.setConfigs(null);
        assertTrue(CacheUtil.getConfigs().isEmpty());
    }

    @Test
    public void vipChecks() {
        assertTrue(LoginUtil.login("wang", "pw", false).isOk());
        assertFalse(CacheUtil.isOcrCommonVip() || CacheUtil.canUse(AbilityEnum.PDF_TO_WORD) || CacheUtil.isFreeTime());
        // Pays for the OCR month, marks the stub order as paid, then reloads the user's products
        // from the backend so the cache sees the purchase.
        assertTrue(HttpManager.pay("ocr_month", "138", PayEnum.ALIPAY, "").isOk());
        BackendHandlers.setOrderState(BackendHandlers.lastOrderNo(), BackendHandlers.PAY_STATE_SUCCESS);
        CacheUtil.setUserProducts(HttpManager.getUserProducts().getData());
        assertTrue(CacheUtil.isOcrCommonVip());
        // The OCR month grants neither pdf to word nor document-conversion VIP.
        assertFalse(CacheUtil.canUse(AbilityEnum.PDF_TO_WORD) || CacheUtil.isDocConvertVip());
        // The product list is replaced by one type 2 product that expired a second ago, so it
        // grants nothing and the OCR product is gone from the cache.
        CacheUtil.setUserProducts(GsonUtil.fromJson("[{productTypeNo:2,expiry:" + (System.currentTimeMillis() - 1000) + "}]",
                new TypeToken<List<UserProduct>>(){}.getType()));
        assertFalse(CacheUtil.canUse(AbilityEnum.WORD_TO_PDF) || CacheUtil.isOcrCommonVip());
        // With is_charge false every ability counts as free time, yet the user is still not an OCR
        // VIP.
        CacheUtil.setConfigs(Collections.singletonMap("is_charge", "false"));
        assertTrue(CacheUtil.isFreeTime() && !CacheUtil.isOcrCommonVip());
        CacheUtil.setConfigs(Collections.singletonMap("system_auto_login", "false"));
        assertTrue(CacheUtil.isOcrCommonVip() && CacheUtil.canUse(AbilityEnum.WORD_TO_PDF) && CacheUtil.isFreeTime());
    }

    @Test
    public void safeHandlerChainRunsInOrder() throws Exception {
        // Steps run on worker threads and the main thread, so the log must be thread-safe.
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        SafeHandler handler = new SafeHandler(msg -> log.add("message " + msg.what));
        // Worked example: the db step logs "db" and returns "a", the multi step makes it "ab", the
        // runnable step logs without replacing the value, and the UI step receives "ab" on the
        // main looper, logging "ui ab true".
        handler.newChainRunBuilder().beginOnDb(() -> log.add("db") ? "a" : "")
                .continueOnMulti(x -> x + "b")
                .continueOnDb(() -> { log.add("runnable"); })
                .continueOnUI(x -> { log.add("ui " + x + " " + (Looper.myLooper() == Looper.getMainLooper())); })
                .start();
        // The multi step logs nothing, so three entries mean the chain is done.
        idleUntil(() -> log.size() == 3);
        // A plain message sent after the chain still reaches the handler's callback and is logged
        // last.
        handler.sendEmptyMessage(999);
        idleUntil(() -> log.size() == 4);
        assertEquals(Arrays.asList("db", "runnable", "ui ab true", "message 999"), log);
    }

    @Test
    public void safeHandlerDropsChainAfterDestroy() throws Exception {
        // gate blocks the db thread so the start screen's db work queues behind it until the
        // activity has been destroyed.
        CompletableFuture<Void> gate = new CompletableFuture<>();
        CompletableFuture<Void> drained = new CompletableFuture<>();
        AppExecutors.runDbThread(gate::join);
        Robolectric.buildActivity(StartActivity.class, LAUNCHER).setup().pause().stop().destroy();
        gate.complete(null);
        // drained is queued after the activity's work, so once it completes, that work has run,
        // given the db executor runs tasks in submission order, which the test relies on.
        AppExecutors.runDbThread(() -> drained.complete(null));
        drained.join();
        shadowOf(Looper.getMainLooper()).idle();
        // With the activity destroyed, the chain's UI step must not show a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
