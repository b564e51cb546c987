/*
 * Connects a BookingCarActivity to its layout. The constructor looks up each view by id, stores it
 * in the activity's fields, and gives sixteen clickable views a listener that forwards to the
 * activity's single onClick, which tells the clicks apart only by the view passed in. The
 * constructor must run after the activity's content is set, or the required lookups fail. unbind
 * reverses all of it: it clears the activity's view fields, detaches every listener and drops its
 * own references. It may be called only once per binding. Between the two calls the activity's
 * bound fields are non-null and its view clicks reach onClick.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Implements ButterKnife's Unbinder so the owner can release every binding with one unbind call.
 */
public class BookingCarActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that null also marks the bindings as
   * already cleared.
   */
  private BookingCarActivity target;

  /**
   * Each of these fields keeps a view that got a click listener, so unbind can detach it later.
   * back and cancel are kept only here because the activity has no field for them.
   */
  private View linCarView;

  private View linCarPriceView;

  private View linCityView;

  private View linCarYearView;

  private View linCarLevelView;

  private View linCarMileView;

  private View linCarColorView;

  private View linCarOutView;

  private View linCarSpeedView;

  private View linCarEngineView;

  private View linCarStandardView;

  private View linCarMadeView;

  private View showMoreLlView;

  private View submitView;

  private View backView;

  private View cancelView;

  /**
   * Binds from the activity itself by searching the whole window through its decor view. The
   * content must already be set, or the required lookups fail.
   */
  @UiThread
  public BookingCarActivity_ViewBinding(BookingCarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view as source, and every lookup searches beneath it. A required lookup
   * throws an IllegalStateException naming the field or method (the third argument's text) when
   * the id is missing or the view has the wrong type. A layout change that drops or retypes one of
   * these ids therefore fails here, at bind time, rather than later with a null field.
   */
  @UiThread
  public BookingCarActivity_ViewBinding(final BookingCarActivity target, View source) {
    this.target = target;

    // One local is reused for each clickable view: it is looked up once, cast for the field and
    // kept for unbind.
    View view;
    target.bookCarHeader = Utils.findRequiredViewAsType(source, R.id.bookCarHeader, "field 'bookCarHeader'", ImageView.class);
    target.advCar = Utils.findRequiredViewAsType(source, R.id.adv_car, "field 'advCar'", TextView.class);
    // Looked up untyped first because the same view serves both the field and the onClick hookup.
    // castView then checks that it is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.lin_car, "field 'linCar' and method 'onClick'");
    target.linCar = Utils.castView(view, R.id.lin_car, "field 'linCar'", LinearLayout.class);
    // Stored here so unbind can remove this listener after the target's fields are already
    // cleared.
    linCarView = view;
    // DebouncingOnClickListener drops a rapid second click, so a double tap reaches onClick once.
    // The same pattern repeats for each clickable view below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view forwards here with the clicked view. Telling them apart, for
        // example by p0.getId(), is left to onClick.
        target.onClick(p0);
      }
    });
    target.carPrice = Utils.findRequiredViewAsType(source, R.id.car_price, "field 'carPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_price, "field 'linCarPrice' and method 'onClick'");
    target.linCarPrice = Utils.castView(view, R.id.lin_car_price, "field 'linCarPrice'", LinearLayout.class);
    linCarPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.advCity = Utils.findRequiredViewAsType(source, R.id.adv_city, "field 'advCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_city, "field 'linCity' and method 'onClick'");
    target.linCity = Utils.castView(view, R.id.lin_city, "field 'linCity'", LinearLayout.class);
    linCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carYear = Utils.findRequiredViewAsType(source, R.id.car_year, "field 'carYear'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_year, "field 'linCarYear' and method 'onClick'");
    target.linCarYear = Utils.castView(view, R.id.lin_car_year, "field 'linCarYear'", LinearLayout.class);
    linCarYearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carLevel = Utils.findRequiredViewAsType(source, R.id.car_level, "field 'carLevel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_level, "field 'linCarLevel' and method 'onClick'");
    target.linCarLevel = Utils.castView(view, R.id.lin_car_level, "field 'linCarLevel'", LinearLayout.class);
    linCarLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carMile = Utils.findRequiredViewAsType(source, R.id.car_mile, "field 'carMile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_mile, "field 'linCarMile' and method 'onClick'");
    target.linCarMile = Utils.castView(view, R.id.lin_car_mile, "field 'linCarMile'", LinearLayout.class);
    linCarMileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carColor = Utils.findRequiredViewAsType(source, R.id.car_color, "field 'carColor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_color, "field 'linCarColor' and method 'onClick'");
    target.linCarColor = Utils.castView(view, R.id.lin_car_color, "field 'linCarColor'", LinearLayout.class);
    linCarColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carOut = Utils.findRequiredViewAsType(source, R.id.car_out, "field 'carOut'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_out, "field 'linCarOut' and method 'onClick'");
    target.linCarOut = Utils.castView(view, R.id.lin_car_out, "field 'linCarOut'", LinearLayout.class);
    linCarOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carSpeed = Utils.findRequiredViewAsType(source, R.id.car_speed, "field 'carSpeed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_speed, "field 'linCarSpeed' and method 'onClick'");
    target.linCarSpeed = Utils.castView(view, R.id.lin_car_speed, "field 'linCarSpeed'", LinearLayout.class);
    linCarSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carEngine = Utils.findRequiredViewAsType(source, R.id.car_engine, "field 'carEngine'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_engine, "field 'linCarEngine' and method 'onClick'");
    target.linCarEngine = Utils.castView(view, R.id.lin_car_engine, "field 'linCarEngine'", LinearLayout.class);
    linCarEngineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carStandard = Utils.findRequiredViewAsType(source, R.id.car_standard, "field 'carStandard'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_standard, "field 'linCarStandard' and method 'onClick'");
    target.linCarStandard = Utils.castView(view, R.id.lin_car_standard, "field 'linCarStandard'", LinearLayout.class);
    linCarStandardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carMade = Utils.findRequiredViewAsType(source, R.id.car_made, "field 'carMade'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_car_made, "field 'linCarMade' and method 'onClick'");
    target.linCarMade = Utils.castView(view, R.id.lin_car_made, "field 'linCarMade'", LinearLayout.class);
    linCarMadeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // llMore, showMore and goArraw are bound as fields only and get no listener here. Clicks in
    // this area are wired through showMoreLl below.
    target.llMore = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'llMore'", LinearLayout.class);
    target.showMore = Utils.findRequiredViewAsType(source, R.id.show_more, "field 'showMore'", TextView.class);
    target.goArraw = Utils.findRequiredViewAsType(source, R.id.go_arraw, "field 'goArraw'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.show_more_ll, "field 'showMoreLl' and method 'onClick'");
    target.showMoreLl = Utils.castView(view, R.id.show_more_ll, "field 'showMoreLl'", LinearLayout.class);
    showMoreLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // submit is cast to TextView, unlike the LinearLayout rows above. The layout's submit element
    // must therefore be a TextView or a subclass of it.
    view = Utils.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = Utils.castView(view, R.id.submit, "field 'submit'", TextView.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // scrollView and llTip are field-only bindings with no listener.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.llTip = Utils.findRequiredViewAsType(source, R.id.ll_tip, "field 'llTip'", LinearLayout.class);
    // back and cancel have no field on the activity. Their description text mentions only the
    // method, and their views are held solely in backView and cancelView.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears in a fixed order: the target reference first, so a second call hits the check below,
   * then the activity's fields, then the listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    BookingCarActivity target = this.target;
    // A second call throws here instead of working on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulled so the activity no longer holds views after unbinding. Code that reads these fields
    // afterwards gets null.
    target.bookCarHeader = null;
    target.advCar = null;
    target.linCar = null;
    target.carPrice = null;
    target.linCarPrice = null;
    target.advCity = null;
    target.linCity = null;
    target.carYear = null;
    target.linCarYear = null;
    target.carLevel = null;
    target.linCarLevel = null;
    target.carMile = null;
    target.linCarMile = null;
    target.carColor = null;
    target.linCarColor = null;
    target.carOut = null;
    target.linCarOut = null;
    target.carSpeed = null;
    target.linCarSpeed = null;
    target.carEngine = null;
    target.linCarEngine = null;
    target.carStandard = null;
    target.linCarStandard = null;
    target.carMade = null;
    target.linCarMade = null;
    target.llMore = null;
    target.showMore = null;
    target.goArraw = null;
    target.showMoreLl = null;
    target.submit = null;
    target.scrollView = null;
    target.llTip = null;

    // Listeners are detached through the views stored in this binding, because the target's fields
    // are already null and back and cancel never had fields. Each anonymous listener captures the
    // activity, so removing it stops the views from keeping the activity reachable.
    linCarView.setOnClickListener(null);
    linCarView = null;
    linCarPriceView.setOnClickListener(null);
    linCarPriceView = null;
    linCityView.setOnClickListener(null);
    linCityView = null;
    linCarYearView.setOnClickListener(null);
    linCarYearView = null;
    linCarLevelView.setOnClickListener(null);
    linCarLevelView = null;
    linCarMileView.setOnClickListener(null);
    linCarMileView = null;
    linCarColorView.setOnClickListener(null);
    linCarColorView = null;
    linCarOutView.setOnClickListener(null);
    linCarOutView = null;
    linCarSpeedView.setOnClickListener(null);
    linCarSpeedView = null;
    linCarEngineView.setOnClickListener(null);
    linCarEngineView = null;
    linCarStandardView.setOnClickListener(null);
    linCarStandardView = null;
    linCarMadeView.setOnClickListener(null);
    linCarMadeView = null;
    showMoreLlView.setOnClickListener(null);
    showMoreLlView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    backView.setOnClickListener(null);
    backView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
