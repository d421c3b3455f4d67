/*
 * Shows a web page in a WebView, taking the URL and action bar title from optional intent extras
 * and falling back to defaults. onCreate binds the views, then init configures the WebView, shows
 * the progress indicators, loads the URL and attaches two callback classes. myWebChromeClient
 * moves the progress bar and hides both indicators at 100. myWebViewClient hides them again when a
 * page finishes. Back walks the WebView history before closing, and the menu's refresh item
 * reloads the page.
 */
package com.cylanor.myword.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylanor.myword.R;
import com.cylanor.myword.util.StatusBarUtils;

public class WebViewActivity extends Activity {
    private WebView webview;
    private ProgressBar pb;
    private TextView cprogressbar;
    private Button btn_stop;
    /**
     * Loaded only when the intent carries no "url" extra.
     */
    private String url="http://sports1.sina.cn/nba/schedule?vt=4";
    String title;
    private boolean isRefresh=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_bg);//系统状态栏颜色
        setContentView(R.layout.webview_activity);
        Bundle bundle=getIntent().getExtras();
        // Checks that the bundle exists before reading the key, so starting the activity with no
        // extras keeps the default URL.
        if (bundle!=null&&bundle.containsKey("url")){
            url=bundle.getString("url");
        }
        // findViewId must run before init, because init reads webview, pb and cprogressbar.
        findViewId();
        init();
        if(bundle!=null&&bundle.containsKey("title")){
            title=bundle.getString("title");
            initActionBar(title);
        }else{
            // Used as the title when no "title" extra is given.
            initActionBar("翻译");
        }

    }
    private void initActionBar(String name) {
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.point);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(name);
    }
    private void findViewId() {
        webview=this.findViewById(R.id.webview);
        pb=this.findViewById(R.id.progressbar);
        cprogressbar=this.findViewById(R.id.cprogressbar);

    }
    @SuppressLint("WrongConstant")
    private void init() {
        WebSettings set = webview.getSettings();
        //设置自适应屏幕，两者合用
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Wide viewport and overview mode work together to scale the page down to fit the screen
        // width.
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        // 是否保存表单数据
        set.setSavePassword(true);
        set.setSaveFormData(true);
        // 启动地理定位
        set.setGeolocationEnabled(true);
        //设置定位的数据库路径
        String dir = "/data/data/com.cylanor.myword/databases/";
        set.setGeolocationDatabasePath(dir);
        // 启用DOM storage
        set.setDomStorageEnabled(true);
        // 启用JavaScript
        set.setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setAppCacheEnabled(true);// 设置缓冲  
        // Caps the application cache at 1024 * 10 = 10240 bytes.
        set.setAppCacheMaxSize(1024 * 10);
        set.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式    
        set.setPluginState(WebSettings.PluginState.ON);
        pb.setVisibility(View.VISIBLE);
        cprogressbar.setVisibility(View.VISIBLE);
        // A maximum of 100 matches the 0–100 range WebChromeClient reports, so newProgress can be
        // set directly.
        pb.setMax(100);
        // The clients are attached right after this call on the same thread, before any page
        // callbacks can be delivered, so they still receive this first load.
        webview.loadUrl(url);
        //设置Web视图  
        webview.setWebViewClient(new myWebViewClient());
        webview.setWebChromeClient(new myWebChromeClient());
        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);
        webview.requestFocus();
        webview.requestFocusFromTouch();
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }
    @Override  
    public void onBackPressed() {
        // Moves back through pages visited inside the WebView and only closes the activity once
        // there is no history left.
        if (webview.canGoBack()){
            webview.goBack();
        }else{
            finish();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Reloading triggers the progress callbacks again, so the bar reappears through
                // onProgressChanged.
                webview.reload();
                break;
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    private class myWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the default result, leaving link handling to the base class.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides both indicators even if progress never reached 100, and checks visibility
            // first so views already hidden are left alone.
            if(pb.getVisibility()==View.VISIBLE){
                pb.setVisibility(View.GONE);
            }
            if(cprogressbar.getVisibility()==View.VISIBLE){
                cprogressbar.setVisibility(View.GONE);
            }
        }
    }
    private class myWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is made visible on every update so it returns for later loads after being
            // hidden.
            pb.setVisibility(View.VISIBLE);
            pb.setProgress(newProgress);
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
                cprogressbar.setVisibility(View.GONE);
            }
            // Asks for a redraw of the bar once the new progress is set.
            pb.postInvalidate();
            super.onProgressChanged(view, newProgress);
        }

    }
}
