/*
 * Starts the app's screens with their extras: each go method builds an explicit Intent, fills in
 * the keys the target screen reads, and hands it to start. start adds the new-task flag when the
 * context is not an Activity, so callers may pass an application context.
 */
package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cylanor.myword.ui.MainActivity;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.ui.activities.ConvertFileSelectActivity;
import com.pribevel.wechatrestore.ui.activities.OrderStatusActivity;

import java.util.ArrayList;
import java.util.List;

public class NavigateUtil {
    /**
     * ConvertFileSelectActivity reads these keys back; the order-status keys are plain literals
     * that OrderStatusActivity matches.
     */
    public static final String EXTRA_ABILITY = "ability";
    public static final String EXTRA_SRC_FILES = "srcFiles";

    public static void goMainActivity(Context context) {
        start(context, new Intent(context, MainActivity.class));
    }

    public static void goConvertFileSelectActivity(Context context, AbilityEnum ability, List<String> srcFiles, Bundle extras) {
        Intent intent = new Intent(context, ConvertFileSelectActivity.class);
        intent.putExtra(EXTRA_ABILITY, ability);
        // putStringArrayListExtra needs an ArrayList, so any List from the caller is copied into
        // one. The ability enum goes in as a Serializable.
        intent.putStringArrayListExtra(EXTRA_SRC_FILES, new ArrayList<>(srcFiles));
        if (extras != null) {
            // The extras are added last, so a bundle that holds an ability or srcFiles key
            // replaces those values.
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    public static void goOrderStatusActivity(Context context, String name, float price, String payorderno) {
        Intent intent = new Intent(context, OrderStatusActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        intent.putExtra("payorderno", payorderno);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity context starts an activity;
        // from an Activity the new screen joins that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
