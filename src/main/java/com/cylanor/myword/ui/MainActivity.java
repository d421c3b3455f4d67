package com.cylanor.myword.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.model.AccessToken;

/**
 * The main screen: holds FrgScan and the result_menu.
 */
public class MainActivity extends Activity {
    public static boolean isCollection = false;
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
        initAccessToken();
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
