/*
 * Wires EasySellerActivity's annotated members to its views. It looks up the refresh layout and
 * the back button under a root view and routes back clicks to the activity's onClick. unbind
 * undoes both.
 */
package com.privetor.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.refresh.RefreshLayout;

public class EasySellerActivity_ViewBinding implements Unbinder {
  private EasySellerActivity target;

  private View backView;

  @UiThread
  public EasySellerActivity_ViewBinding(EasySellerActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EasySellerActivity_ViewBinding(final EasySellerActivity target, View source) {
    this.target = target;

    View view;
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.easy_seller_refresh, "field 'mLayout'", RefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_titlebar_back1, "method 'onClick'");
    backView = view;
    // The debouncing listener lets only one of several near-simultaneous taps on back reach the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EasySellerActivity target = this.target;
    // A second call to unbind fails here instead of clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
