/*
 * Binds AccuratePriceActivity's annotated fields to views found under a root view, and routes
 * clicks on five views to the activity's onClick through debouncing listeners. The constructor
 * looks up every view and stores the clickable ones, and unbind later clears the activity's fields
 * and those listeners. A binding can be unbound only once.
 */
package com.privetor.activity.accuratedingjia;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.activity.R;
import com.privetor.component.NetHintView;
import com.privetor.component.UselessViewPager;
import com.google.android.material.tabs.TabLayout;

public class AccuratePriceActivity_ViewBinding implements Unbinder {
  private AccuratePriceActivity target;

  /**
   * Kept only so unbind can remove the listeners; back and reload have no field on the activity.
   */
  private View sellCarView;
  private View searchCarView;
  private View shareView;
  private View backView;
  private View reloadView;

  @UiThread
  public AccuratePriceActivity_ViewBinding(AccuratePriceActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccuratePriceActivity_ViewBinding(final AccuratePriceActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout or the view is not of the expected type; the
    // description string is used in that error message.
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", UselessViewPager.class);
    view = Utils.findRequiredView(source, R.id.tv_sell_car, "field 'tvSellCar' and method 'onClick'");
    target.tvSellCar = Utils.castView(view, R.id.tv_sell_car, "field 'tvSellCar'", TextView.class);
    sellCarView = view;
    // The debouncing listener collapses rapid repeat taps into a single call to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search_car, "field 'tvSearchCar' and method 'onClick'");
    target.tvSearchCar = Utils.castView(view, R.id.tv_search_car, "field 'tvSearchCar'", TextView.class);
    searchCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvLoan = Utils.findRequiredViewAsType(source, R.id.tv_loan, "field 'tvLoan'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.mViewStub, "field 'mViewStub'", NetHintView.class);
    view = Utils.findRequiredView(source, R.id.mShare, "field 'mShare' and method 'onClick'");
    target.mShare = Utils.castView(view, R.id.mShare, "field 'mShare'", ImageButton.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Back and reload only get a click listener because the activity declares no fields for them.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.reload, "method 'onClick'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccuratePriceActivity target = this.target;
    // A second unbind fails here because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tablayout = null;
    target.viewpager = null;
    target.tvSellCar = null;
    target.tvSearchCar = null;
    target.tvLoan = null;
    target.container = null;
    target.mViewStub = null;
    target.mShare = null;

    // Listeners are removed so the views no longer hold references to the activity through the
    // anonymous listeners.
    sellCarView.setOnClickListener(null);
    sellCarView = null;
    searchCarView.setOnClickListener(null);
    searchCarView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    backView.setOnClickListener(null);
    backView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
