/*
 * Connects HistroyInfoActivity to its layout. The constructor looks up five views into the
 * activity's fields and gives six clickable views listeners that forward to the activity's
 * onClick, and unbind reverses this. Each lookup is required, so a missing id or a view of the
 * wrong type fails binding with an exception that names the field or method. The listeners are
 * DebouncingOnClickListener instances, which drop a click that arrives right after another.
 */
package com.cylanor.myword.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylanor.myword.R;

public class HistroyInfoActivity_ViewBinding implements Unbinder {
  private HistroyInfoActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View sendToComputerView;

  private View speakView;

  private View fanyiView;

  private View copyView;

  private View shareView;

  private View bdView;

  @UiThread
  public HistroyInfoActivity_ViewBinding(HistroyInfoActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the activity's layout
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Field lookups happen before any listener is set. Every listener calls the same onClick, which
   * tells the buttons apart by view id.
   */
  @UiThread
  public HistroyInfoActivity_ViewBinding(final HistroyInfoActivity target, View source) {
    this.target = target;

    View view;
    target.iv_iamge = Utils.findRequiredViewAsType(source, R.id.iv_iamge, "field 'iv_iamge'", ImageView.class);
    target.et_result = Utils.findRequiredViewAsType(source, R.id.et_result, "field 'et_result'", EditText.class);
    target.et_title = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'et_title'", EditText.class);
    target.et_remark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'et_remark'", EditText.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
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
    view = Utils.findRequiredView(source, R.id.tv_fanyi, "method 'onClick'");
    fanyiView = view;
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
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'onClick'");
    shareView = view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    // Can run only once: target is cleared first, so a second call throws. The fields and
    // listeners are then nulled so the binding no longer holds the activity or its views.
    HistroyInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_iamge = null;
    target.et_result = null;
    target.et_title = null;
    target.et_remark = null;
    target.tv_time = null;

    sendToComputerView.setOnClickListener(null);
    sendToComputerView = null;
    speakView.setOnClickListener(null);
    speakView = null;
    fanyiView.setOnClickListener(null);
    fanyiView = null;
    copyView.setOnClickListener(null);
    copyView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    bdView.setOnClickListener(null);
    bdView = null;
  }
}
