/*
 * Binds HaveUsedCouponFragment.mLayout to the refresh view when constructed and sets it back to
 * null on unbind.
 */
package com.privetor.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;

public class HaveUsedCouponFragment_ViewBinding implements Unbinder {
  private HaveUsedCouponFragment target;

  @UiThread
  public HaveUsedCouponFragment_ViewBinding(HaveUsedCouponFragment target, View source) {
    this.target = target;

    // Throws if refresh is missing from the view or is not a RefreshLayout.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HaveUsedCouponFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the field is nulled, so a second unbind call hits the exception
    // above.
    this.target = null;

    target.mLayout = null;
  }
}
