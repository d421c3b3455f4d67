package com.cylanor.myword.ui;

import android.app.Activity;

/**
 * The main screen: holds FrgScan and the result_menu.
 */
public class MainActivity extends Activity {
    public static boolean isCollection = false;

    /**
     * 菜单的收藏、编辑操作
     */
    public interface UpdataSacnHistory {
        boolean collectionHistory();

        boolean cancelCollection();

        boolean editHistory();

        boolean saveHistory();
    }
}
