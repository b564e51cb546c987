/*
 * Binds SelectCouponActivity's ButterKnife fields: the constructor finds each required view under
 * a root view, casts it into the activity's field and sends icon1 clicks to onClick through a
 * debouncing listener. unbind nulls those fields and removes the listener, and it may run only
 * once.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.refresh.RefreshLayout;

public class SelectCouponActivity_ViewBinding implements Unbinder {
  private SelectCouponActivity target;

  private View viewIcon1;

  @UiThread
  public SelectCouponActivity_ViewBinding(SelectCouponActivity target) {
    // The decor view is the lookup root, so the activity's layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectCouponActivity_ViewBinding(final SelectCouponActivity target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw; the string names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.icon1, "field 'icon1'", ImageButton.class);
    // The clicked view is kept so unbind can remove its listener.
    viewIcon1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.icon2, "field 'icon2'", TextView.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCouponActivity target = this.target;
    // target is cleared on the first unbind, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon1 = null;
    target.icon2 = null;
    target.mLayout = null;

    // Removing the listener means later clicks no longer reach the activity once its bindings are
    // cleared.
    viewIcon1.setOnClickListener(null);
    viewIcon1 = null;
  }
}
