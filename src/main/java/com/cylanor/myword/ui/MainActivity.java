/*
 * Hosts the scan fragment and the result menu, and fetches the OCR access token at start. Menu
 * taps on collect and edit are forwarded to FrgScan through UpdataSacnHistory. The menu's icon or
 * title changes only when the fragment reports success.
 */
package com.cylanor.myword.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.model.AccessToken;
import com.cylanor.myword.R;
import com.cylanor.myword.frg.FrgScan;
import com.cylanor.myword.util.HelpUtils;
import com.cylanor.myword.util.StatusBarUtils;

/**
 * The main screen: holds FrgScan and the result_menu.
 */
public class MainActivity extends Activity {
    /**
     * Static, so the collected state outlives this activity and can be read by any code through
     * MainActivity.isCollection.
     */
    public static boolean isCollection = false;
    private Menu menu;
    private UpdataSacnHistory updataSacnHistory;
    /**
     * Both stay false and null until the asynchronous token request calls back with a result.
     */
    public static boolean hasGotToken = false;
    public static String token;

    /**
     * 菜单的收藏、编辑操作
     */
    public interface UpdataSacnHistory {
        boolean collectionHistory();

        boolean cancelCollection();

        boolean editHistory();

        boolean saveHistory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_bg);
        setContentView(R.layout.act_main);
        getActionBar().setTitle(R.string.app_name);
        FrgScan frgScan = new FrgScan();
        // The fragment itself answers the menu actions, so it must implement UpdataSacnHistory.
        updataSacnHistory = frgScan;
        getFragmentManager().beginTransaction().add(R.id.fl_content, frgScan).commit();
        initAccessToken();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.result_menu, menu);
        // Kept so item icons and titles can be changed later; null until the menu is first built.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.collection:
                // Toggle: collect when not collected, otherwise cancel. A false return leaves both
                // the icon and isCollection unchanged.
                if (!isCollection) {
                    if (updataSacnHistory.collectionHistory()) {
                        menu.findItem(R.id.collection).setIcon(R.drawable.menu_collectioned);
                        isCollection = true;
                    }
                } else {
                    if (updataSacnHistory.cancelCollection()) {
                        menu.findItem(R.id.collection).setIcon(R.drawable.menu_no_collection);
                        isCollection = false;
                    }
                }
                break;
            case R.id.edit:
                // The item's current title doubles as the mode. Showing the save text means an
                // edit is in progress, so this tap saves; otherwise it starts editing.
                if (menu.findItem(R.id.edit).getTitle().equals(getString(R.string.menu_save_text))) {
                    if (updataSacnHistory.saveHistory()) {
                        menu.findItem(R.id.edit).setTitle(R.string.menu_edit_text);
                    }
                } else {
                    if (updataSacnHistory.editHistory()) {
                        menu.findItem(R.id.edit).setTitle(R.string.menu_save_text);
                        // et_result is looked up in this activity's view tree, where the
                        // fragment's layout is attached.
                        HelpUtils.showKeyboard(findViewById(R.id.et_result), this);
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取文字识别的access token，手写识别要用
     */
    private void initAccessToken() {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                token = result.getAccessToken();
                hasGotToken = true;
            }
        }, getApplicationContext());
    }
}
