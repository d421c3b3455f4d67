/*
 * onCreate sets the layout from getLayoutId, ties uiHandler to the lifecycle and then calls
 * initView, so subclasses find their views inside initView. Background code posts with
 * postUIMessage, and processUIMessage is the hook that receives the messages. The toolbar setters
 * return this so calls can be chained.
 */
package com.pribevel.wechatrestore.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Base of the screens: sets the layout, then initView; UI messages go through a SafeHandler that
 * drops them once the screen is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity implements SafeHandler.UIMessageCallback {
    /**
     * Built with this activity as its UIMessageCallback, so its messages end up in
     * processUIMessage.
     */
    protected SafeHandler uiHandler = new SafeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The handler observes the lifecycle; this is how it learns that the screen is destroyed.
        getLifecycle().addObserver(uiHandler);
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    public BaseActivity setToolbarTitle(String title) {
        // getSupportActionBar is null when the theme has no action bar, so both toolbar setters
        // need a theme that has one.
        getSupportActionBar().setTitle(title);
        return this;
    }

    public BaseActivity setToolbarLeftIcon(int resId) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(resId);
        return this;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow simply finishes this screen instead of navigating to a parent; returning
        // true marks the event as handled.
        finish();
        return true;
    }

    @Override
    public void processUIMessage(Message msg) {
    }

    public void postUIMessage(int what) {
        // Both post forms go through uiHandler and arrive on the main thread in processUIMessage,
        // which is empty here.
        uiHandler.sendEmptyMessage(what);
    }

    public void postUIMessage(int what, int arg1, int arg2, Object obj) {
        uiHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
