/* Stand-in for xUtils 2's LogUtils (not served by any registry): logs under the calling class's name. */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static String tag() {
        String name = Thread.currentThread().getStackTrace()[3].getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static void d(String msg) {
        Log.d(tag(), msg);
    }

    public static void i(String msg) {
        Log.i(tag(), msg);
    }

    public static void e(String msg) {
        Log.e(tag(), String.valueOf(msg));
    }
}
