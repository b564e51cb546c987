/*
 * Binds MoreActivity's views in ButterKnife form: it finds ll_clear_user and ll_push, stores the
 * first in target.llClearUser, and routes clicks on both to onBindClick through debouncing
 * listeners. unbind removes both listeners and clears the field, and a second unbind throws
 * IllegalStateException.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MoreActivity_ViewBinding implements Unbinder {
  private MoreActivity target;

  private View clearUserView;

  private View pushView;

  @UiThread
  public MoreActivity_ViewBinding(MoreActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreActivity_ViewBinding(final MoreActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.ll_clear_user, "field 'llClearUser' and method 'onBindClick'");
    target.llClearUser = Utils.castView(view, R.id.ll_clear_user, "field 'llClearUser'", LinearLayout.class);
    clearUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_push, "method 'onBindClick'");
    pushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreActivity target = this.target;
    // target is nulled below, so this guard makes a second unbind throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llClearUser = null;

    clearUserView.setOnClickListener(null);
    clearUserView = null;
    pushView.setOnClickListener(null);
    pushView = null;
  }
}
