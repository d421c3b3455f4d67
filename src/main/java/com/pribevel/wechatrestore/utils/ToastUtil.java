/*
 * Shows a short toast through the application context, so code without an Activity can call it;
 * LoginActivity calls it from runOnUiThread.
 */
package com.pribevel.wechatrestore.utils;

import android.widget.Toast;

import com.cylanor.myword.base.App;

public class ToastUtil {
    public static void showToast(String msg) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
