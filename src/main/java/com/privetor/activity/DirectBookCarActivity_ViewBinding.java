/*
 * Connects the layout's views to DirectBookCarActivity's fields and routes their clicks to its
 * onClick, then undoes all of it in unbind. The constructor looks up each view by id, casts it to
 * the field's type and stores it in the activity. Views with a click handler are also kept in this
 * class so unbind can remove their listeners. unbind clears the activity's fields before it
 * detaches the listeners, and it can succeed only once.
 */
package com.privetor.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DirectBookCarActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it as the guard against a second call.
   */
  private DirectBookCarActivity target;

  /**
   * These view fields exist only so unbind can detach the listener. The activity holds the same
   * view objects in its own fields.
   */
  private View icon1View;

  private View icon2View;

  private View linCarSpeedView;

  private View linCityView;

  private View linCarView;

  private View linCarPriceView;

  private View linCarMileView;

  private View linCarYearView;

  private View linCarColorView;

  private View textSubmitView;

  private View linCarStandardView;

  @UiThread
  public DirectBookCarActivity_ViewBinding(DirectBookCarActivity target) {
    // Searches from the window's decor view, so the content view must already be set, as onCreate
    // does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DirectBookCarActivity_ViewBinding(final DirectBookCarActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required: an id missing from the layout makes the Utils call throw,
    // naming the quoted field. The title id comes from another package's R class.
    target.title = Utils.findRequiredViewAsType(source, com.dranotia.toasty.R.id.title, "field 'title'", TextView.class);
    // Clickable views are found first as a plain View and then cast for the field, so the same
    // object receives the listener and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.icon1, "field 'icon1'", ImageButton.class);
    icon1View = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself after the
    // current one, so a quick double tap on a row opens one picker, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view shares this one handler; the activity's onClick tells them apart by
        // view id.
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
    target.carSpeed = Utils.findRequiredViewAsType(source, R.id.car_speed, "field 'carSpeed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_speed, "field 'linCarSpeed' and method 'onClick'");
    target.linCarSpeed = Utils.castView(view, R.id.lin_car_speed, "field 'linCarSpeed'", LinearLayout.class);
    linCarSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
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
    view = Utils.findRequiredView(source, R.id.lin_car_mile, "field 'linCarMile' and method 'onClick'");
    target.linCarMile = Utils.castView(view, R.id.lin_car_mile, "field 'linCarMile'", LinearLayout.class);
    linCarMileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.carYear = Utils.findRequiredViewAsType(source, R.id.car_year, "field 'carYear'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_year, "field 'linCarYear' and method 'onClick'");
    target.linCarYear = Utils.castView(view, R.id.lin_car_year, "field 'linCarYear'", LinearLayout.class);
    linCarYearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.carColor = Utils.findRequiredViewAsType(source, R.id.car_color, "field 'carColor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_color, "field 'linCarColor' and method 'onClick'");
    target.linCarColor = Utils.castView(view, R.id.lin_car_color, "field 'linCarColor'", LinearLayout.class);
    linCarColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_submit, "field 'textSubmit' and method 'onClick'");
    target.textSubmit = Utils.castView(view, R.id.text_submit, "field 'textSubmit'", TextView.class);
    textSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.carStandard = Utils.findRequiredViewAsType(source, R.id.car_standard, "field 'carStandard'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_standard, "field 'linCarStandard' and method 'onClick'");
    target.linCarStandard = Utils.castView(view, R.id.lin_car_standard, "field 'linCarStandard'", LinearLayout.class);
    linCarStandardView = view;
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
    DirectBookCarActivity target = this.target;
    // target is copied and then nulled before any other work, so a second unbind throws instead of
    // touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the activity's view fields are null, so any activity code that touches them
    // must not run after unbind.
    target.title = null;
    target.icon1 = null;
    target.icon2 = null;
    target.carSpeed = null;
    target.linCarSpeed = null;
    target.advCity = null;
    target.linCity = null;
    target.advCar = null;
    target.linCar = null;
    target.carPrice = null;
    target.linCarPrice = null;
    target.carMile = null;
    target.linCarMile = null;
    target.carYear = null;
    target.linCarYear = null;
    target.carColor = null;
    target.linCarColor = null;
    target.textSubmit = null;
    target.carStandard = null;
    target.linCarStandard = null;

    // The anonymous listeners capture the target, so removing them stops the views from holding a
    // reference to the activity.
    icon1View.setOnClickListener(null);
    icon1View = null;
    icon2View.setOnClickListener(null);
    icon2View = null;
    linCarSpeedView.setOnClickListener(null);
    linCarSpeedView = null;
    linCityView.setOnClickListener(null);
    linCityView = null;
    linCarView.setOnClickListener(null);
    linCarView = null;
    linCarPriceView.setOnClickListener(null);
    linCarPriceView = null;
    linCarMileView.setOnClickListener(null);
    linCarMileView = null;
    linCarYearView.setOnClickListener(null);
    linCarYearView = null;
    linCarColorView.setOnClickListener(null);
    linCarColorView = null;
    textSubmitView.setOnClickListener(null);
    textSubmitView = null;
    linCarStandardView.setOnClickListener(null);
    linCarStandardView = null;
  }
}
