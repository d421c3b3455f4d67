/*
 * Runs the permission check and silent account-registration login used when the app is in
 * auto-login mode, and reports the outcome through three optional callbacks. A caller builds an
 * instance with of(), sets any callbacks through the chainable setters, and calls
 * showNeedLoginPermissionDialog. That method goes straight to registerLogin when storage and
 * phone-state permissions are already granted. Otherwise it shows a non-cancelable explanation
 * dialog whose accept path requests the permissions and logs in on success, while declining at
 * either step runs onRejectPermission. registerLogin does the network call off the UI thread and
 * handles success or failure back on it.
 */
package com.pribevel.wechatrestore.ui.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.ui.SafeHandler;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.PermissionRequest;
import com.pribevel.wechatrestore.utils.ToastUtil;
import com.pribevel.wechatrestore.utils.UserUtil;

public class AutoLoginPermissionUtils {
    /**
     * hasAllPermissions checks this list and PermissionRequest requests it, so a permission added
     * here is both verified and asked for.
     */
    String[]            ALL_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    Runnable            onLoginFailed;
    Runnable            onRejectPermission;
    Runnable            onLoginSuccess;
    FragmentActivity activity;
    SafeHandler         safeHandler;

    /**
     * getActivity() is read once here, so the fragment must already be attached. The resulting
     * activity is used for the permission checks and for the dialogs in this class.
     */
    public AutoLoginPermissionUtils(Fragment fragment,SafeHandler safeHandler) {
        this.activity = fragment.getActivity();
        this.safeHandler = safeHandler;
    }
    public AutoLoginPermissionUtils(FragmentActivity activity,SafeHandler safeHandler) {
        this.activity = activity;
        this.safeHandler = safeHandler;
    }
    public static AutoLoginPermissionUtils of(Fragment fragment,SafeHandler safeHandler){
        return new AutoLoginPermissionUtils(fragment,safeHandler);
    }
    public static AutoLoginPermissionUtils of(FragmentActivity activity,SafeHandler safeHandler){
        return new AutoLoginPermissionUtils(activity,safeHandler);
    }

    public AutoLoginPermissionUtils setOnRejectPermission(Runnable onRejectPermission) {
        this.onRejectPermission = onRejectPermission;
        return this;
    }

    public AutoLoginPermissionUtils setOnLoginSuccess(Runnable onLoginSuccess) {
        this.onLoginSuccess = onLoginSuccess;
        return this;
    }

    public AutoLoginPermissionUtils setOnLoginFailed(Runnable onLoginFailed) {
        this.onLoginFailed = onLoginFailed;
        return this;
    }

    private boolean hasAllPermissions(){
        // Runtime permissions exist only from API 23 (M); below that the check reports true and
        // login proceeds without any dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Linq.of(ALL_PERMISSIONS)
                    .all(p -> activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }
    public void showNeedLoginPermissionDialog(){
        if (hasAllPermissions()){
            registerLogin();
            return;
        }
        // setCancelable(false) leaves the two buttons as the only way out, so either the
        // permission request or the reject callback always follows.
        new AlertDialog.Builder(activity)
                .setMessage("使用软件功能需授权以下权限：\n\n" +
                        "存储权限：存储用户数据，生成本地数据库。\n" +
                        "电话权限：生成用户ID，登录服务器。\n\n" +
                        "没有这些权限将无法正常使用本软件。")
                .setCancelable(false)
                .setPositiveButton("去授权",(d,i)->{
                    d.dismiss();
                    PermissionRequest.of(activity)
                            .setAllPermissions(ALL_PERMISSIONS)
                            .setTitle("软件运行基本权限申请")
                            .setPermissionDesc("存储权限：存储用户数据，生成本地数据库。\n" +
                                    "电话权限：生成用户ID。\n\n没有这些权限将无法正常使用本软件。")
                            .setCancelText("取消")
                            .setSuccessCallback(()->registerLogin())
                            .setCancelCallback(()->{
                                if (onRejectPermission != null){
                                    onRejectPermission.run();
                                }
                            })
                            .requestPermission();
                })
                .setNegativeButton("暂不使用",(d,i)->{
                    d.dismiss();
                    if (onRejectPermission != null){
                        onRejectPermission.run();
                    }
                })
                .show();
    }
    /**
     * Calls LoginUtil.login with isRegistedUser false, which goes to HttpManager.registerLogin
     * with the UserUtil name and password and, on success, caches the login data and credentials.
     * The result reaches continueOnUI as an untyped value, hence the cast to DataResponse.
     */
    void registerLogin(){
        safeHandler.newChainRunBuilder()
                .beginOnDb(()->LoginUtil.login(UserUtil.getUsername(),UserUtil.getPassword(),false))
                .continueOnUI(d->{
                    if (((DataResponse)d).isOk()){
                        ToastUtil.showToast("登录成功");
                        if (onLoginSuccess != null){
                            onLoginSuccess.run();
                        }
                        return;
                    }
                    // Any non-ok response ends here. The dialog can only be closed through its
                    // button, which then runs onLoginFailed.
                    new AlertDialog.Builder(activity)
                            .setTitle("温馨提示")
                            .setMessage("非常抱歉，登录服务器失败，应用程序即将关闭， 请重新打开使用。")
                            .setPositiveButton("确定",(dd,di)->{
                                dd.dismiss();
                                if (onLoginFailed != null){
                                    onLoginFailed.run();
                                }
                            })
                            .setCancelable(false)
                            .show();
                })
                .start();
    }
}
