/*
 * Decides how to bring the user to a logged-in state and reports the result through success,
 * failure and permission-reject callbacks. ensureLogin tries these in order: an existing valid
 * session, the auto-login flow in AutoLoginPermissionUtils when the config enables it, a
 * background re-login with saved registered-user credentials, and finally LoginActivity. The
 * static login method performs the network call for both the auto and the registered paths. It
 * caches a successful result through CacheUtil, which is what later lets CacheUtil.isLogin and
 * getUserPassword succeed.
 */
package com.pribevel.wechatrestore.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pribevel.wechatrestore.activityforresult.StartActivityForResultHelper;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.SafeHandler;
import com.pribevel.wechatrestore.ui.activities.LoginActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.UserPassword;

public class LoginUtil {
    Runnable loginSuccesCallback;
    Runnable loginFailedCallback;
    Runnable permissionRejectCallback;
    FragmentActivity activity;
    SafeHandler safeHandler;
    public static LoginUtil of(Fragment fragment, SafeHandler safeHandler) {
        return new LoginUtil(fragment, safeHandler);
    }

    public static LoginUtil of(FragmentActivity activity, SafeHandler safeHandler) {
        return new LoginUtil(activity, safeHandler);
    }

    private LoginUtil(Fragment fragment, SafeHandler safeHandler) {
        this.activity = fragment.getActivity();
        this.safeHandler = safeHandler;
    }

    private LoginUtil(FragmentActivity activity, SafeHandler safeHandler) {
        this.activity = activity;
        this.safeHandler = safeHandler;
    }

    public LoginUtil setLoginSuccesCallback(Runnable loginSuccesCallback) {
        this.loginSuccesCallback = loginSuccesCallback;
        return this;
    }

    public LoginUtil setLoginFailedCallback(Runnable loginFailedCallback) {
        this.loginFailedCallback = loginFailedCallback;
        return this;
    }

    public LoginUtil setPermissionRejectCallback(Runnable permissionRejectCallback) {
        this.permissionRejectCallback = permissionRejectCallback;
        return this;
    }

    public void ensureLogin() {
        if (CacheUtil.isLogin()) {
            if (loginSuccesCallback != null) {
                loginSuccesCallback.run();
            }
            return;
        }
        // The callbacks are handed over unchanged, so in auto-login mode success, failure and
        // permission refusal each reach the matching callback of this object.
        if (CacheUtil.isAutoLogin()) {
            AutoLoginPermissionUtils.of(activity, safeHandler)
                    .setOnRejectPermission(permissionRejectCallback)
                    .setOnLoginSuccess(loginSuccesCallback)
                    .setOnLoginFailed(loginFailedCallback)
                    .showNeedLoginPermissionDialog();
            return;
        }
        UserPassword userPassword = CacheUtil.getUserPassword();
        // Credentials saved by the auto-login path carry isRegistedUser false, so they never take
        // the silent re-login below and fall through to LoginActivity.
        if (userPassword == null || !userPassword.isRegistedUser()) {
            goLoginActivity();
            return;
        }
        safeHandler.newChainRunBuilder()
                .beginOnMulti(()->login(userPassword.getUserName(), userPassword.getPassword(), true))
                .continueOnUI(result->{
                    if (((DataResponse<LoginData>) result).isOk()) {
                        if (loginSuccesCallback != null) {
                            loginSuccesCallback.run();
                        }
                        return;
                    }
                    // A failed silent re-login does not call loginFailedCallback. The user gets
                    // the login screen instead, and the failure callback runs only if that screen
                    // ends without RESULT_OK.
                    goLoginActivity();
                })
                .start();
    }

    private void goLoginActivity() {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Any result other than RESULT_OK, including the user backing out, counts as failure.
        StartActivityForResultHelper.startActivityForResult(activity, intent, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                if (loginSuccesCallback != null) {
                    loginSuccesCallback.run();
                }
            } else {
                if (loginFailedCallback != null) {
                    loginFailedCallback.run();
                }
            }
        });
    }

    public static DataResponse<LoginData> login(String userName, String password, boolean isRegistedUser) {
        DataResponse<LoginData> loginResult;
        if (isRegistedUser) {
            loginResult = HttpManager.login(userName, password);
        } else {
            loginResult = HttpManager.registerLogin(userName, password);
        }
        // Caching only an ok response keeps a failed attempt from overwriting the last good
        // session and credentials.
        if (loginResult.isOk()) {
            CacheUtil.setLoginData(loginResult.getData());
            CacheUtil.setUserNamePassword(userName, password, isRegistedUser);
        }
        return loginResult;
    }
}
