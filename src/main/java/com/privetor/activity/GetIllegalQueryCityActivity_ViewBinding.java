/*
 * Connects GetIllegalQueryCityActivity's annotated fields and handlers to the views of its layout.
 * The constructor looks up each required view, casts it, stores it in the activity and attaches
 * listeners that call back into the activity. unbind undoes all of this once, clearing the fields
 * and detaching the listeners.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.SlideBar;

public class GetIllegalQueryCityActivity_ViewBinding implements Unbinder {
  private GetIllegalQueryCityActivity target;

  /**
   * These three views are kept only so unbind can detach their listeners.
   */
  private View provListView;

  private View cityListView;

  private View backView;

  @UiThread
  public GetIllegalQueryCityActivity_ViewBinding(GetIllegalQueryCityActivity target) {
    // Looks up views in the window's decor view, so the content view must already be set, as
    // onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetIllegalQueryCityActivity_ViewBinding(final GetIllegalQueryCityActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.prov_list, "field 'provList' and method 'onProvItemClick'");
    target.provList = Utils.castView(view, R.id.prov_list, "field 'provList'", ListView.class);
    provListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onProvItemClick(p2);
      }
    });
    target.slideBar = Utils.findRequiredViewAsType(source, R.id.side_bar, "field 'slideBar'", SlideBar.class);
    view = Utils.findRequiredView(source, R.id.city_list, "field 'cityList' and method 'onCityItemClick'");
    target.cityList = Utils.castView(view, R.id.city_list, "field 'cityList'", ListView.class);
    cityListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onCityItemClick(p2);
      }
    });
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    // The back button uses ButterKnife's debouncing listener, which drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GetIllegalQueryCityActivity target = this.target;
    // Calling unbind a second time throws, because the target reference is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.provList = null;
    target.slideBar = null;
    target.cityList = null;
    target.drawerLayout = null;

    ((AdapterView<?>) provListView).setOnItemClickListener(null);
    provListView = null;
    ((AdapterView<?>) cityListView).setOnItemClickListener(null);
    cityListView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
