/*
 * Shows the terms and privacy dialog with the app's name in the text. The dialog can't be closed
 * with back or an outside touch, so the caller hears exactly one of onAgree or onRefuse.
 */
package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.cylanor.myword.R;

public class PrivacyUtils {
    public static void showPrivacyPolicyDialog(Activity activity, Runnable onAgree, Runnable onRefuse) {
        // The message says the device id is used to create and log in the account and storage
        // holds the records and files; it must agree with what the app does.
        new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setMessage("欢迎使用" + activity.getString(R.string.app_name) + "！\n\n" +
                        "我们使用设备标识生成您的用户账号并登录服务器，使用存储权限保存您的识别记录和文件。" +
                        "我们不会向第三方提供您的个人信息。\n\n" +
                        "请您阅读并同意后开始使用。")
                .setCancelable(false)
                .setPositiveButton("同意", (d, i) -> {
                    // Each button dismisses the dialog first and then runs its callback; both
                    // Runnables are called without a null check, so callers must pass two.
                    d.dismiss();
                    onAgree.run();
                })
                .setNegativeButton("不同意", (d, i) -> {
                    d.dismiss();
                    onRefuse.run();
                })
                .show();
    }
}
