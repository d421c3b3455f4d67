package com.pribevel.wechatrestore.utils;

import android.provider.Settings;

import com.cylanor.myword.base.App;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The device's own user: name and password are worked out from the device id, so the same device
 * always logs in as the same user.
 */
public class UserUtil {
    public static String getUsername() {
        return "u" + md5("name:" + getDeviceId()).substring(0, 16);
    }

    public static String getPassword() {
        return md5("password:" + getDeviceId());
    }

    private static String getDeviceId() {
        return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
