/*
 * Connects the views of a NewBookCarActivity to its fields and sends their clicks to its handlers,
 * then undoes all of it in unbind. The constructor looks up each view by id under a root view and
 * stores it in a field of the activity. Clickable views also get a listener that calls the
 * activity's onClick, or onIgnoreCityClick for the ignore-city row, and each of those views is
 * kept here as well. unbind clears the activity fields, detaches every stored listener and drops
 * the target, so it works only once for each binding.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.FilterRangeSeekBar;
import com.privetor.component.NetHintView;
import com.privetor.component.NoScrollGridView;
import com.privetor.component.RangeSeekBar;

public class NewBookCarActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which reads it to tell whether the bindings have
   * already been released.
   */
  private NewBookCarActivity target;

  /**
   * One of these fields exists for each view that has a click listener, so unbind can detach the
   * listener later; badNetworkView is kept only here because the activity has no field for it.
   */
  private View icon1View;
  private View icon2View;
  private View linCityView;
  private View linCarView;
  private View linCarPriceView;
  private View textSubmitView;
  private View tvYesView;
  private View reloadView;
  private View llUpDownView;
  private View llIgnoreCityView;
  private View badNetworkView;

  @UiThread
  public NewBookCarActivity_ViewBinding(NewBookCarActivity target) {
    // Passes the window's decor view as the search root, so a view can be found by id anywhere in
    // the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewBookCarActivity_ViewBinding(final NewBookCarActivity target, View source) {
    this.target = target;

    // If a view is missing or has the wrong class, findRequiredViewAsType throws
    // IllegalStateException, and the quoted field name is used in the error message.
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    View view;
    // Each clickable view is looked up once and cast into the activity field. The same View is
    // then kept in the matching field here and given a listener, so a missing view fails binding
    // at once rather than on a later click.
    view = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.icon1, "field 'icon1'", ImageButton.class);
    icon1View = view;
    // DebouncingOnClickListener uses one enabled flag shared by every such listener and re-enables
    // it with a post to the main thread. A second tap on any bound view before that post runs is
    // dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon2, "field 'icon2' and method 'onClick'");
    target.icon2 = Utils.castView(view, R.id.icon2, "field 'icon2'", TextView.class);
    icon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageButton.class);
    target.advCity = Utils.findRequiredViewAsType(source, R.id.adv_city, "field 'advCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_city, "field 'linCity' and method 'onClick'");
    target.linCity = Utils.castView(view, R.id.lin_city, "field 'linCity'", LinearLayout.class);
    linCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.advCar = Utils.findRequiredViewAsType(source, R.id.adv_car, "field 'advCar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car, "field 'linCar' and method 'onClick'");
    target.linCar = Utils.castView(view, R.id.lin_car, "field 'linCar'", LinearLayout.class);
    linCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.carPrice = Utils.findRequiredViewAsType(source, R.id.car_price, "field 'carPrice'", TextView.class);
    target.carSource = Utils.findRequiredViewAsType(source, R.id.car_source, "field 'carSource'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_price, "field 'linCarPrice' and method 'onClick'");
    target.linCarPrice = Utils.castView(view, R.id.lin_car_price, "field 'linCarPrice'", LinearLayout.class);
    linCarPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.carMile = Utils.findRequiredViewAsType(source, R.id.car_mile, "field 'carMile'", TextView.class);
    target.rangeMile = Utils.findRequiredViewAsType(source, R.id.range_mile, "field 'rangeMile'", RangeSeekBar.class);
    target.carLiter = Utils.findRequiredViewAsType(source, R.id.car_liter, "field 'carLiter'", TextView.class);
    target.rangeLiter = Utils.findRequiredViewAsType(source, R.id.range_liter, "field 'rangeLiter'", FilterRangeSeekBar.class);
    target.carYear = Utils.findRequiredViewAsType(source, R.id.car_year, "field 'carYear'", TextView.class);
    target.rangeYear = Utils.findRequiredViewAsType(source, R.id.range_year, "field 'rangeYear'", RangeSeekBar.class);
    view = Utils.findRequiredView(source, R.id.text_submit, "field 'textSubmit' and method 'onClick'");
    target.textSubmit = Utils.castView(view, R.id.text_submit, "field 'textSubmit'", TextView.class);
    textSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_yes, "field 'tvYes' and method 'onClick'");
    target.tvYes = Utils.castView(view, R.id.tv_yes, "field 'tvYes'", TextView.class);
    tvYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.icon3 = Utils.findRequiredViewAsType(source, R.id.icon3, "field 'icon3'", TextView.class);
    target.icon4 = Utils.findRequiredViewAsType(source, R.id.icon4, "field 'icon4'", TextView.class);
    // The reload and bad_network ids are taken from com.branerio.library.R instead of this
    // package's R.
    view = Utils.findRequiredView(source, com.branerio.library.R.id.reload, "field 'reload' and method 'onClick'");
    target.reload = Utils.castView(view, com.branerio.library.R.id.reload, "field 'reload'", TextView.class);
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.net_hint_view, "field 'netHintView'", NetHintView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.ngSource = Utils.findRequiredViewAsType(source, R.id.ng_source, "field 'ngSource'", NoScrollGridView.class);
    view = Utils.findRequiredView(source, R.id.ll_up_down, "field 'llUpDown' and method 'onClick'");
    target.llUpDown = Utils.castView(view, R.id.ll_up_down, "field 'llUpDown'", LinearLayout.class);
    llUpDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // This row is the only one routed to onIgnoreCityClick. Every other listener here calls
    // onClick.
    view = Utils.findRequiredView(source, R.id.ll_ignore_city, "field 'llIgnoreCity' and method 'onIgnoreCityClick'");
    target.llIgnoreCity = Utils.castView(view, R.id.ll_ignore_city, "field 'llIgnoreCity'", LinearLayout.class);
    llIgnoreCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIgnoreCityClick(v);
      }
    });
    target.tvIgnoreCity = Utils.findRequiredViewAsType(source, R.id.tv_ignore_city, "field 'tvIgnoreCity'", TextView.class);
    // Only a listener is attached, since there is no activity field to fill. The description names
    // just the method.
    view = Utils.findRequiredView(source, com.branerio.library.R.id.bad_network, "method 'onClick'");
    badNetworkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewBookCarActivity target = this.target;
    // Reading and clearing target before anything else means a second call throws
    // IllegalStateException instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field stops the activity from holding references to its views after
    // unbind.
    target.title = null;
    target.icon1 = null;
    target.icon2 = null;
    target.share = null;
    target.advCity = null;
    target.linCity = null;
    target.advCar = null;
    target.linCar = null;
    target.carPrice = null;
    target.carSource = null;
    target.linCarPrice = null;
    target.carMile = null;
    target.rangeMile = null;
    target.carLiter = null;
    target.rangeLiter = null;
    target.carYear = null;
    target.rangeYear = null;
    target.textSubmit = null;
    target.tvYes = null;
    target.icon3 = null;
    target.icon4 = null;
    target.reload = null;
    target.netHintView = null;
    target.ivArrow = null;
    target.ngSource = null;
    target.llUpDown = null;
    target.recyclerView = null;
    target.llIgnoreCity = null;
    target.tvIgnoreCity = null;

    // Each listener refers to the activity through the captured target, so removing it breaks the
    // link from the view back to the activity. The stored reference is then dropped.
    icon1View.setOnClickListener(null);
    icon1View = null;
    icon2View.setOnClickListener(null);
    icon2View = null;
    linCityView.setOnClickListener(null);
    linCityView = null;
    linCarView.setOnClickListener(null);
    linCarView = null;
    linCarPriceView.setOnClickListener(null);
    linCarPriceView = null;
    textSubmitView.setOnClickListener(null);
    textSubmitView = null;
    tvYesView.setOnClickListener(null);
    tvYesView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
    llUpDownView.setOnClickListener(null);
    llUpDownView = null;
    llIgnoreCityView.setOnClickListener(null);
    llIgnoreCityView = null;
    badNetworkView.setOnClickListener(null);
    badNetworkView = null;
  }
}
