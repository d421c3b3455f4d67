package com.cylanor.myword.ui;

import android.app.Activity;

/**
 * The main screen: holds FrgScan and the result_menu.
 */
public class MainActivity extends Activity {
}
