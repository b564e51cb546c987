/*
 * Binds OnePaymentActivity's ButterKnife fields: the constructor looks up each required view under
 * a root view, casts it into the activity's field and sends icon1 clicks to the activity's onClick
 * through a debouncing listener. unbind reverses this by nulling the fields and removing that
 * listener, and it may run only once.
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

public class OnePaymentActivity_ViewBinding implements Unbinder {
  private OnePaymentActivity target;

  private View viewIcon1;

  @UiThread
  public OnePaymentActivity_ViewBinding(OnePaymentActivity target) {
    // The window's decor view is the lookup root, so this must run after setContentView has placed
    // the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnePaymentActivity_ViewBinding(final OnePaymentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the description string names the field and
    // method for that error.
    view = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.icon1, "field 'icon1'", ImageButton.class);
    // The clicked view is kept so unbind can remove the listener later.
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
    OnePaymentActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon1 = null;
    target.icon2 = null;
    target.mLayout = null;

    // Removing the listener stops clicks on the view from reaching an activity whose bindings are
    // already cleared.
    viewIcon1.setOnClickListener(null);
    viewIcon1 = null;
  }
}
