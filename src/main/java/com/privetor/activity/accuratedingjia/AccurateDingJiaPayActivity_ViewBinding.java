/*
 * Wires the pay screen's layout views into fields of an AccurateDingJiaPayActivity and sends
 * clicks on five of them to its onClick. The constructor looks up each view by id under a source
 * view and assigns it to the activity's field. ButterKnife's Utils throws when a required view is
 * missing or has the wrong type, so a layout lacking any of these ids fails right here. Clickable
 * views are also kept in this object so unbind can remove their listeners. After unbind the
 * activity's view fields are null, and a second unbind throws.
 */
package com.privetor.activity.accuratedingjia;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.NetHintView;

public class AccurateDingJiaPayActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private AccurateDingJiaPayActivity target;

  /**
   * Clickable views are kept apart from the activity's fields because unbind nulls those fields
   * before it detaches these listeners.
   */
  private View icon1View;
  private View wxPayView;
  private View aliPayView;
  private View tvPayView;
  private View rlCouponView;

  @UiThread
  public AccurateDingJiaPayActivity_ViewBinding(AccurateDingJiaPayActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccurateDingJiaPayActivity_ViewBinding(final AccurateDingJiaPayActivity target,
      View source) {
    this.target = target;

    // Reused for each clickable view. It is looked up untyped, then cast into the activity field,
    // stored here for unbind, and given a listener, so all three refer to one instance.
    View view;
    // This id comes from butterknife.R, while every other id below comes from
    // com.privetor.activity.R.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The description string is used only in the exception message when the view is missing or
    // cannot be cast.
    view = Utils.findRequiredView(source, com.privetor.activity.R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, com.privetor.activity.R.id.icon1, "field 'icon1'", ImageButton.class);
    icon1View = view;
    // DebouncingOnClickListener drops a click that arrives before the re-enable it posts after the
    // previous click has run, across all such listeners. The anonymous class captures target, so
    // this listener keeps the activity reachable until unbind clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // icon2 is bound for field access only and gets no listener.
    target.icon2 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.icon2, "field 'icon2'", ImageButton.class);
    target.headerRl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.header_rl, "field 'headerRl'", RelativeLayout.class);
    target.orderPriceTip = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.order_price_tip, "field 'orderPriceTip'", TextView.class);
    target.orderPriceUnit = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.order_price_unit, "field 'orderPriceUnit'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.price, "field 'price'", TextView.class);
    target.orderOrderTip = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.order_order_tip, "field 'orderOrderTip'", TextView.class);
    target.orderNo = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.order_no, "field 'orderNo'", TextView.class);
    target.tip2 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tip2, "field 'tip2'", TextView.class);
    target.carInfo = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.car_info, "field 'carInfo'", TextView.class);
    target.city = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.city, "field 'city'", TextView.class);
    target.cardDate = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.card_date, "field 'cardDate'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.distance, "field 'distance'", TextView.class);
    target.splitLine = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.split_line, "field 'splitLine'", TextView.class);
    target.transferCount = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.transfer_count, "field 'transferCount'", TextView.class);
    target.transferLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.transfer_ll, "field 'transferLl'", LinearLayout.class);
    target.color = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.color, "field 'color'", TextView.class);
    target.colorLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.color_ll, "field 'colorLl'", LinearLayout.class);
    target.outward = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.outward, "field 'outward'", TextView.class);
    target.outwardLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.outward_ll, "field 'outwardLl'", LinearLayout.class);
    target.inside = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.inside, "field 'inside'", TextView.class);
    target.insideLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.inside_ll, "field 'insideLl'", LinearLayout.class);
    target.condition = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.condition, "field 'condition'", TextView.class);
    target.conditionLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.condition_ll, "field 'conditionLl'", LinearLayout.class);
    target.madedate = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.madedate, "field 'madedate'", TextView.class);
    target.madedateLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.madedate_ll, "field 'madedateLl'", LinearLayout.class);
    target.topInfoLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.top_info_ll, "field 'topInfoLl'", LinearLayout.class);
    // The checkboxes get no listeners; clicks are taken on their enclosing rows, wxPay and aliPay,
    // which forward them to onClick.
    target.ckWx = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.ck_wx, "field 'ckWx'", CheckBox.class);
    view = Utils.findRequiredView(source, com.privetor.activity.R.id.wx_pay, "field 'wxPay' and method 'onClick'");
    target.wxPay = Utils.castView(view, com.privetor.activity.R.id.wx_pay, "field 'wxPay'", LinearLayout.class);
    wxPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.line1 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.line1, "field 'line1'", FrameLayout.class);
    target.ckAlipay = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.ck_alipay, "field 'ckAlipay'", CheckBox.class);
    view = Utils.findRequiredView(source, com.privetor.activity.R.id.ali_pay, "field 'aliPay' and method 'onClick'");
    target.aliPay = Utils.castView(view, com.privetor.activity.R.id.ali_pay, "field 'aliPay'", LinearLayout.class);
    aliPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tvPay is the fourth of five views whose clicks all go to the same target.onClick, so that
    // method must tell them apart by the view it receives.
    view = Utils.findRequiredView(source, com.privetor.activity.R.id.tv_pay, "field 'tvPay' and method 'onClick'");
    target.tvPay = Utils.castView(view, com.privetor.activity.R.id.tv_pay, "field 'tvPay'", TextView.class);
    tvPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.re1 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.re_1, "field 're1'", RelativeLayout.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.llPayType = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.ll_pay_type, "field 'llPayType'", LinearLayout.class);
    target.llTip = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.ll_tip, "field 'llTip'", LinearLayout.class);
    target.tvTip = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tv_tip, "field 'tvTip'", TextView.class);
    // rlCoupon is the fifth and last view that gets a click listener.
    view = Utils.findRequiredView(source, com.privetor.activity.R.id.rl_coupon, "field 'rlCoupon' and method 'onClick'");
    target.rlCoupon = Utils.castView(view, com.privetor.activity.R.id.rl_coupon, "field 'rlCoupon'", RelativeLayout.class);
    rlCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The view with id viewStub is cast to NetHintView, so the layout must use that type there, or
    // construction throws.
    target.mViewStub = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.viewStub, "field 'mViewStub'", NetHintView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
  }

  /**
   * Must run at most once. A second call finds target already null and throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    // target is copied into a local and the field is cleared before any other work, so the
    // cleared-state check holds even if a later step throws.
    AccurateDingJiaPayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so the activity no longer holds these views after
    // unbind.
    target.title = null;
    target.icon1 = null;
    target.icon2 = null;
    target.headerRl = null;
    target.orderPriceTip = null;
    target.orderPriceUnit = null;
    target.price = null;
    target.orderOrderTip = null;
    target.orderNo = null;
    target.tip2 = null;
    target.carInfo = null;
    target.city = null;
    target.cardDate = null;
    target.distance = null;
    target.splitLine = null;
    target.transferCount = null;
    target.transferLl = null;
    target.color = null;
    target.colorLl = null;
    target.outward = null;
    target.outwardLl = null;
    target.inside = null;
    target.insideLl = null;
    target.condition = null;
    target.conditionLl = null;
    target.madedate = null;
    target.madedateLl = null;
    target.topInfoLl = null;
    target.ckWx = null;
    target.wxPay = null;
    target.line1 = null;
    target.ckAlipay = null;
    target.aliPay = null;
    target.tvPay = null;
    target.re1 = null;
    target.tvCoupon = null;
    target.llPayType = null;
    target.llTip = null;
    target.tvTip = null;
    target.rlCoupon = null;
    target.mViewStub = null;
    target.ivArrow = null;

    // Detaching each listener drops the views' reference to the activity captured by the anonymous
    // listeners; the stored views are then released too.
    icon1View.setOnClickListener(null);
    icon1View = null;
    wxPayView.setOnClickListener(null);
    wxPayView = null;
    aliPayView.setOnClickListener(null);
    aliPayView = null;
    tvPayView.setOnClickListener(null);
    tvPayView = null;
    rlCouponView.setOnClickListener(null);
    rlCouponView = null;
  }
}
