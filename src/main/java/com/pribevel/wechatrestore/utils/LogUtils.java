/*
 * Writes debug messages under one fixed tag.
 */
package com.pribevel.wechatrestore.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "wechatrestore";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
