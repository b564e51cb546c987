/*
 * Connects a MyCouponActivity to its views. The constructor finds each required view by id in a
 * root view, stores it in the activity's fields and routes back-button clicks to onClick; unbind
 * undoes all of that. Unbind is meant to run once, and a second call throws because target is
 * already null.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class MyCouponActivity_ViewBinding implements Unbinder {
  private MyCouponActivity target;

  /**
   * Kept so that unbind can detach the click listener from the same view.
   */
  private View viewIcon1;

  @UiThread
  public MyCouponActivity_ViewBinding(MyCouponActivity target) {
    // Uses the window's decor view as the root, so views anywhere in the content layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyCouponActivity_ViewBinding(final MyCouponActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has the wrong type, so a layout change
    // fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.icon1, "field 'icon1'", ImageButton.class);
    viewIcon1 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before forwarding them to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.icon2, "field 'icon2'", TextView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.Coupon_tablayoutID, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCouponActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon1 = null;
    target.icon2 = null;
    target.mTabLayout = null;
    target.mViewPager = null;

    viewIcon1.setOnClickListener(null);
    viewIcon1 = null;
  }
}
