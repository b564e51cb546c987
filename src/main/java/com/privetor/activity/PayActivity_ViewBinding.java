/*
 * Connects PayActivity to its inflated layout: the constructor looks up fifteen views by id,
 * stores them in the activity's fields, and attaches a debounced click listener to five of them
 * that forwards every click to the activity's single onClick(View). The five clickable views are
 * also kept here so unbind can remove their listeners and clear both the activity's fields and its
 * own. The layout must already be set on the activity before construction, and unbind may run only
 * once.
 */
package com.privetor.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.activity.R;

public class PayActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private PayActivity target;

  /**
   * Kept only so unbind can detach the click listener; the same view object is also stored in
   * target.icon1.
   */
  private View icon1View;

  private View textPayView;

  private View wxPayView;

  private View tvPayView;

  private View rlCouponView;

  @UiThread
  public PayActivity_ViewBinding(PayActivity target) {
    // Uses the window's decor view as the lookup root, so any view in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayActivity_ViewBinding(final PayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, naming the field and method in the message;
    // castView then checks the type and throws if the view is not an ImageButton.
    view = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.icon1, "field 'icon1'", ImageButton.class);
    icon1View = view;
    // The debounced listener ignores a second click arriving before the first is handled, so a
    // quick double tap reaches onClick once; all five listeners call the same target method, which
    // must branch on the id of v.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without listeners use findRequiredViewAsType, which finds and casts in one step and
    // needs no local copy for unbind.
    target.vin = Utils.findRequiredViewAsType(source, R.id.vin, "field 'vin'", TextView.class);
    target.ckAlipay = Utils.findRequiredViewAsType(source, R.id.ck_alipay, "field 'ckAlipay'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.text_pay, "field 'textPay' and method 'onClick'");
    target.textPay = Utils.castView(view, R.id.text_pay, "field 'textPay'", LinearLayout.class);
    textPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ckWx = Utils.findRequiredViewAsType(source, R.id.ck_wx, "field 'ckWx'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.wx_pay, "field 'wxPay' and method 'onClick'");
    target.wxPay = Utils.castView(view, R.id.wx_pay, "field 'wxPay'", LinearLayout.class);
    wxPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pay, "field 'tvPay' and method 'onClick'");
    target.tvPay = Utils.castView(view, R.id.tv_pay, "field 'tvPay'", TextView.class);
    tvPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.llPayType = Utils.findRequiredViewAsType(source, R.id.ll_pay_type, "field 'llPayType'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_coupon, "field 'rlCoupon' and method 'onClick'");
    target.rlCoupon = Utils.castView(view, R.id.rl_coupon, "field 'rlCoupon'", RelativeLayout.class);
    rlCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlCouponTitle = Utils.findRequiredViewAsType(source, R.id.rl_coupon_title, "field 'rlCouponTitle'", RelativeLayout.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.tvOrderId = Utils.findRequiredViewAsType(source, R.id.tv_order_id, "field 'tvOrderId'", TextView.class);
    target.tvVin = Utils.findRequiredViewAsType(source, R.id.tv_vin, "field 'tvVin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayActivity target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields lets the views be collected once the activity drops them.
    target.icon1 = null;
    target.vin = null;
    target.ckAlipay = null;
    target.textPay = null;
    target.ckWx = null;
    target.wxPay = null;
    target.tvPay = null;
    target.price = null;
    target.tvCoupon = null;
    target.llPayType = null;
    target.rlCoupon = null;
    target.rlCouponTitle = null;
    target.ivArrow = null;
    target.tvOrderId = null;
    target.tvVin = null;

    // Removing each listener breaks the reference from the view to the activity, which the
    // anonymous listener captured as target.
    icon1View.setOnClickListener(null);
    icon1View = null;
    textPayView.setOnClickListener(null);
    textPayView = null;
    wxPayView.setOnClickListener(null);
    wxPayView = null;
    tvPayView.setOnClickListener(null);
    tvPayView = null;
    rlCouponView.setOnClickListener(null);
    rlCouponView = null;
  }
}
