/*
 * Binds the car detail screen's views to fields of a CarDetailActivity and routes clicks on seven
 * views to the activity's single onClick method. The binding constructor looks up each view by id
 * under a root view and casts it where the field needs a concrete type. It keeps each clickable
 * view in a private field so that unbind can detach the listeners later. unbind clears every field
 * it set on the activity and may be called only once, since a second call throws.
 */
package com.privetor.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.activity.R;
import com.privetor.component.NetHintView;

public class CarDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, so a null value is how a repeated unbind is detected.
   */
  private CarDetailActivity target;

  /**
   * These view fields exist only so unbind can remove click listeners; add_like_ll, contact_ll and
   * bad_reload are bound for clicks only and have no field on the activity.
   */
  private View tipView;

  private View icon2View;

  private View icon1View;

  private View compareView;

  private View addLikeView;

  private View contactView;

  private View reloadView;

  @UiThread
  public CarDetailActivity_ViewBinding(CarDetailActivity target) {
    // With no explicit root, the whole window's decor view is searched, so every id must exist
    // somewhere in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarDetailActivity_ViewBinding(final CarDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the description string names the field and
    // method so the error message can say which binding failed.
    view = Utils.findRequiredView(source, R.id.tip, "field 'tip' and method 'onClick'");
    target.tip = Utils.castView(view, R.id.tip, "field 'tip'", ImageView.class);
    tipView = view;
    // The debouncing listener drops rapid repeat taps before they reach onClick, which dispatches
    // on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The navi_option view is stored in the field icon2, so the field name and the id differ here.
    view = Utils.findRequiredView(source, R.id.navi_option, "field 'icon2' and method 'onClick'");
    target.icon2 = Utils.castView(view, R.id.navi_option, "field 'icon2'", ImageView.class);
    icon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call for views that need no
    // listener.
    target.llLoanBuy = Utils.findRequiredViewAsType(source, R.id.ll_loan_buy, "field 'llLoanBuy'", LinearLayout.class);
    target.loan_line = Utils.findRequiredView(source, R.id.loan_line, "field 'loan_line'");
    target.lin_bottom = Utils.findRequiredViewAsType(source, R.id.lin_bottom, "field 'lin_bottom'", LinearLayout.class);
    // The net_hint_view id is bound as a NetHintView into the field mViewStub.
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.net_hint_view, "field 'mViewStub'", NetHintView.class);
    target.add_like_img = Utils.findRequiredViewAsType(source, R.id.add_like_img, "field 'add_like_img'", ImageView.class);
    target.header_rl = Utils.findRequiredView(source, R.id.header_rl, "field 'header_rl'");
    view = Utils.findRequiredView(source, R.id.back, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.back, "field 'icon1'", ImageView.class);
    icon1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.compare, "field 'compare' and method 'onClick'");
    target.compare = Utils.castView(view, R.id.compare, "field 'compare'", ImageView.class);
    compareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.num = Utils.findRequiredViewAsType(source, R.id.num, "field 'num'", TextView.class);
    // This is a click-only binding: no activity field receives add_like_ll, and its reference is
    // kept only in addLikeView.
    view = Utils.findRequiredView(source, R.id.add_like_ll, "method 'onClick'");
    addLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_ll, "method 'onClick'");
    contactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bad_reload, "method 'onClick'");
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
    CarDetailActivity target = this.target;
    // The check runs before anything is cleared, so a second unbind fails fast instead of touching
    // nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tip = null;
    target.icon2 = null;
    target.llLoanBuy = null;
    target.loan_line = null;
    target.lin_bottom = null;
    target.mViewStub = null;
    target.add_like_img = null;
    target.header_rl = null;
    target.icon1 = null;
    target.compare = null;
    target.num = null;

    // Removing the listeners stops the views from holding anonymous listeners that reference the
    // old activity.
    tipView.setOnClickListener(null);
    tipView = null;
    icon2View.setOnClickListener(null);
    icon2View = null;
    icon1View.setOnClickListener(null);
    icon1View = null;
    compareView.setOnClickListener(null);
    compareView = null;
    addLikeView.setOnClickListener(null);
    addLikeView = null;
    contactView.setOnClickListener(null);
    contactView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
