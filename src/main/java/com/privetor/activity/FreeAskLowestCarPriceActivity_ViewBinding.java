/*
 * Connects FreeAskLowestCarPriceActivity's view fields and click handlers to its layout, and
 * undoes that in unbind. The constructor looks up each view by ID and casts it to the field's
 * type. For each clickable view it installs a DebouncingOnClickListener that calls the activity's
 * method, and it records those views so unbind can detach their listeners after nulling every
 * field. unbind may run only once; a second call throws. Every lookup is required, so a layout
 * missing any of these IDs fails at bind time with the field or method name in the message.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.privetor.component.NetHintView;
import com.privetor.component.NoScrollListView;

/**
 * Binds FreeAskLowestCarPriceActivity's views and its six click handlers (the reload button of
 * the bad-network view among them). Every view is required, and a missing one throws with the
 * quoted field or method name.
 */
public class FreeAskLowestCarPriceActivity_ViewBinding<T extends FreeAskLowestCarPriceActivity> implements Unbinder {
  /**
   * The bound activity. unbind sets it to null, which is how a repeated call is detected.
   */
  protected T target;

  /**
   * The six views given click listeners, kept so that unbind can remove them.
   */
  private View[] clickViews;

  @UiThread
  public FreeAskLowestCarPriceActivity_ViewBinding(T target, Finder finder, Object source) {
    // A view source is the root itself; for an activity or a dialog its content view is.
    this(target, finder == Finder.VIEW ? (View) source : finder.findView(source, android.R.id.content));
  }

  /**
   * Must run on the UI thread after the activity's layout is set, since every view is looked up
   * under source.
   */
  @UiThread
  public FreeAskLowestCarPriceActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: it holds the found view while the field is cast and the
    // listener is attached.
    View view;
    target.tvCattype = Utils.findRequiredViewAsType(source, R.id.tv_cattype, "field 'tvCattype'", TextView.class);
    target.llCartype = Utils.findRequiredViewAsType(source, R.id.ll_cartype, "field 'llCartype'", LinearLayout.class);
    target.ll4s = Utils.findRequiredViewAsType(source, R.id.ll_4s, "field 'll4s'", LinearLayout.class);
    target.lv4s = Utils.findRequiredViewAsType(source, R.id.lv_4s, "field 'lv4s'", NoScrollListView.class);
    target.loadmoreTv = Utils.findRequiredViewAsType(source, R.id.loadmore_tv, "field 'loadmoreTv'", TextView.class);
    // The view is found untyped first so that it can receive both the field and the listener;
    // castView then checks that it is a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.loadmore_4s, "field 'loadmore4s' and method 'change4sShopList'");
    target.loadmore4s = Utils.castView(view, R.id.loadmore_4s, "field 'loadmore4s'", RelativeLayout.class);
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap calls change4sShopList once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.change4sShopList();
      }
    });
    target.gpsCity = Utils.findRequiredViewAsType(source, R.id.gps_city, "field 'gpsCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_location, "field 'llLocation' and method 'selectCity'");
    target.llLocation = Utils.castView(view, R.id.ll_location, "field 'llLocation'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCity();
      }
    });
    target.linSellTel = Utils.findRequiredViewAsType(source, R.id.lin_sell_tel, "field 'linSellTel'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'finishCurrentActivity'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishCurrentActivity();
      }
    });
    target.tvBuycarCity = Utils.findRequiredViewAsType(source, R.id.tv_buycar_city, "field 'tvBuycarCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_buycar_city, "field 'llBuycarCity' and method 'pickBuyCarCity'");
    target.llBuycarCity = Utils.castView(view, R.id.ll_buycar_city, "field 'llBuycarCity'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickBuyCarCity();
      }
    });
    target.etTel = Utils.findRequiredViewAsType(source, R.id.et_tel, "field 'etTel'", EditText.class);
    target.lvPlatform = Utils.findRequiredViewAsType(source, R.id.lv_platform, "field 'lvPlatform'", NoScrollListView.class);
    target.llName = Utils.findRequiredViewAsType(source, R.id.ll_name, "field 'llName'", LinearLayout.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.submit, "field 'submit' and method 'submitInfo'");
    target.submit = Utils.castView(view, R.id.submit, "field 'submit'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitInfo();
      }
    });
    target.llPlatform = Utils.findRequiredViewAsType(source, R.id.ll_platform, "field 'llPlatform'", LinearLayout.class);
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ScrollView.class);
    // mViewStub is the NetHintView for a bad network; its reload button is the one bound last.
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.mViewStub, "field 'mViewStub'", NetHintView.class);
    target.tvPlatformTip1 = Utils.findRequiredViewAsType(source, R.id.tv_platform_tip1, "field 'tvPlatformTip1'", TextView.class);
    target.tvPlatformTip2 = Utils.findRequiredViewAsType(source, R.id.tv_platform_tip2, "field 'tvPlatformTip2'", TextView.class);
    // The reload button has no field, so only its click is bound. From here on, view keeps
    // pointing to it.
    view = Utils.findRequiredView(source, R.id.reload, "method 'reloadData'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reloadData();
      }
    });
    // The array is built by looking up the clickable views again, except for the last entry, which
    // is the reload view still held in view.
    clickViews = new View[]{source.findViewById(R.id.loadmore_4s), source.findViewById(R.id.ll_location), source.findViewById(R.id.back), source.findViewById(R.id.ll_buycar_city), source.findViewById(R.id.submit), view};
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // On a second call target is already null, so this throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCattype = null;
    target.llCartype = null;
    target.ll4s = null;
    target.lv4s = null;
    target.loadmoreTv = null;
    target.loadmore4s = null;
    target.gpsCity = null;
    target.llLocation = null;
    target.linSellTel = null;
    target.back = null;
    target.tvBuycarCity = null;
    target.llBuycarCity = null;
    target.etTel = null;
    target.lvPlatform = null;
    target.llName = null;
    target.etName = null;
    target.submit = null;
    target.llPlatform = null;
    target.scroll = null;
    target.mViewStub = null;
    target.tvPlatformTip1 = null;
    target.tvPlatformTip2 = null;

    // Removing the listeners drops their reference to target, which each one captured.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    clickViews = null;
    this.target = null;
  }
}
