/*
 * Keeps process-wide state and helpers. onCreate stores the single instance, sets up the cache and
 * sets the data file path. The static helpers then either read that instance or take a Context, so
 * getContext and getDownloadDir only work once the Application has been created.
 */
package com.cylanor.myword.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.cylanor.myword.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.lidroid.xutils.DbUtils;

import java.io.File;

/**
 * The one Application of the app (the start flow's WxRApplication is the same thing).
 */
public class App extends Application {
    private static final String KEY_SMW_UUID = "smw_uuid";
    /**
     * Host and port of the servers: the backend, send-to-computer and handwriting OCR. A setting,
     * defaulting to this machine.
     */
    public static String ip = System.getProperty("myword.server", "127.0.0.1:18080");
    public static boolean isShowAd = false;
    public static boolean isShouXie = false;
    public static String mstrFilePathForDat;
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext and getDownloadDir work from here on; before this they see null.
        instance = this;
        CacheUtil.init(this);
        mstrFilePathForDat = getFilesDir().getAbsolutePath() + "/BrideTra.dat";
    }

    public static Context getContext() {
        return instance;
    }

    public static void ToastShow(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static DbUtils getDataBase(Context context) {
        return DbUtils.create(context, "myword.db");
    }

    public static String getDownloadDir() {
        // Lives under the app's own external files folder; mkdirs creates it if missing and its
        // result is not checked.
        File dir = new File(instance.getExternalFilesDir(null), "download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getSMWUUID(Context context) {
        // The preferences file is named after the package; this returns an empty string until
        // setSMWUUID has stored a value.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(KEY_SMW_UUID, "");
    }

    public static void setSMWUUID(Context context, String uuid) {
        // commit writes to disk synchronously on the calling thread.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(KEY_SMW_UUID, uuid).commit();
    }

    public static void initActionBar(Activity activity, String name) {
        // Requires an activity whose theme has an action bar; getActionBar returns null otherwise
        // and the next line throws.
        ActionBar actionBar = activity.getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.point);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(name);
    }
}
