/*
 * Binds ResultScanActivity's view fields and click handlers to a view tree, and unbind undoes
 * every binding. The constructor looks up each required view by id and assigns the field views
 * straight into the activity. It keeps the clickable views in fields so unbind can detach their
 * listeners later. The binding lasts from construction until one unbind call; a second unbind
 * throws.
 */
package com.cylanor.myword.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.myword.R;

/**
 * Wires the views and click handlers for ResultScanActivity against frg_item. All nine clickable
 * views route to the same onClick, which switches on the view id.
 */
public class ResultScanActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind uses this to refuse a second call.
   */
  private ResultScanActivity target;

  /**
   * Each view field below is kept only so unbind can remove its click listener.
   */
  private View shareView;

  private View copyView;

  private View bdView;

  private View addView;

  private View sendToComputerView;

  private View speakView;

  private View nodataView;

  private View fanyiView;

  private View iamgeView;

  @UiThread
  public ResultScanActivity_ViewBinding(ResultScanActivity target) {
    // Defaults to the window's decor view, so the layout must already be set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResultScanActivity_ViewBinding(final ResultScanActivity target, View source) {
    this.target = target;

    View view;
    // Fields are written directly, so in ResultScanActivity they must not be private.
    target.tv_nodata = Utils.findRequiredViewAsType(source, R.id.tv_nodata, "field 'tv_nodata'", TextView.class);
    target.ll_result = Utils.findRequiredViewAsType(source, R.id.ll_result, "field 'll_result'", LinearLayout.class);
    target.et_title = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'et_title'", EditText.class);
    target.et_result = Utils.findRequiredViewAsType(source, R.id.et_result, "field 'et_result'", EditText.class);
    target.et_remark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'et_remark'", EditText.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'onClick'");
    shareView = view;
    // The debouncing listener ignores further clicks on debounced views until the main thread
    // re-enables them, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onClick'");
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bd, "method 'onClick'");
    bdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add, "method 'onClick'");
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sendtocomputer, "method 'onClick'");
    sendToComputerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_speak, "method 'onClick'");
    speakView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_nodata, "field 'll_nodata' and method 'onClick'");
    // ll_nodata is both a field and a click target; castView checks that it is a LinearLayout
    // before assigning it.
    target.ll_nodata = Utils.castView(view, R.id.ll_nodata, "field 'll_nodata'", LinearLayout.class);
    nodataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fanyi, "method 'onClick'");
    fanyiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_iamge, "field 'iv_iamge' and method 'onClick'");
    // Same pattern for iv_iamge, cast to ImageView.
    target.iv_iamge = Utils.castView(view, R.id.iv_iamge, "field 'iv_iamge'", ImageView.class);
    iamgeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultScanActivity target = this.target;
    // Reading and clearing target first makes a repeated unbind fail at once instead of touching
    // nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding these views after unbind.
    target.tv_nodata = null;
    target.ll_result = null;
    target.ll_nodata = null;
    target.iv_iamge = null;
    target.et_title = null;
    target.et_result = null;
    target.et_remark = null;
    target.tv_time = null;
    target.mScrollView = null;

    // Listeners are removed so a later click cannot reach the activity after unbind.
    shareView.setOnClickListener(null);
    shareView = null;
    copyView.setOnClickListener(null);
    copyView = null;
    bdView.setOnClickListener(null);
    bdView = null;
    addView.setOnClickListener(null);
    addView = null;
    sendToComputerView.setOnClickListener(null);
    sendToComputerView = null;
    speakView.setOnClickListener(null);
    speakView = null;
    nodataView.setOnClickListener(null);
    nodataView = null;
    fanyiView.setOnClickListener(null);
    fanyiView = null;
    iamgeView.setOnClickListener(null);
    iamgeView = null;
  }
}
