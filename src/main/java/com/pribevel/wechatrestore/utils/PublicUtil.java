/*
 * Checks through the application's PackageManager whether a package with the given name is
 * installed.
 */
package com.pribevel.wechatrestore.utils;

import android.content.pm.PackageManager;

import com.cylanor.myword.base.App;

public class PublicUtil {
    //是否安装了该包名的App
    public static boolean checkApkExist(String packageName) {
        try {
            // Flag 0 asks for no extra details, since only the lookup matters; a missing package
            // throws NameNotFoundException, which maps to false.
            App.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
