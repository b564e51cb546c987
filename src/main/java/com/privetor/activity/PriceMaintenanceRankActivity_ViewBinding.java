/*
 * Connects PriceMaintenanceRankActivity to its layout: the constructor finds eight required views
 * by id and assigns them to the activity's fields, and it wires the reload label to ReLoad and the
 * location row to selectProvince through debounced click listeners. The two clickable views are
 * also held here, so unbind can remove their listeners before clearing every field; a second
 * unbind throws.
 */
package com.privetor.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.activity.R;
import com.privetor.component.NetHintView;

public class PriceMaintenanceRankActivity_ViewBinding implements Unbinder {
  private PriceMaintenanceRankActivity target;

  private View reloadView;

  private View llLocationView;

  @UiThread
  public PriceMaintenanceRankActivity_ViewBinding(PriceMaintenanceRankActivity target) {
    // The one-argument form searches the whole decor view of the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PriceMaintenanceRankActivity_ViewBinding(final PriceMaintenanceRankActivity target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
    // A missing id or wrong view type throws here and names the field in the message, so a layout
    // that drops reload fails at bind time.
    view = Utils.findRequiredView(source, R.id.reload, "field 'reload' and method 'ReLoad'");
    target.reload = Utils.castView(view, R.id.reload, "field 'reload'", TextView.class);
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReLoad();
      }
    });
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.net_hint, "field 'netHintView'", NetHintView.class);
    // The field prov is bound to the gps_city id; the field name and the view id differ.
    target.prov = Utils.findRequiredViewAsType(source, R.id.gps_city, "field 'prov'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_location, "field 'llLocation' and method 'selectProvince'");
    target.llLocation = Utils.castView(view, R.id.ll_location, "field 'llLocation'", LinearLayout.class);
    llLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectProvince();
      }
    });
    // No click is bound for back here; the activity sets its own listener in onCreate.
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PriceMaintenanceRankActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.listview = null;
    target.content = null;
    target.reload = null;
    target.netHintView = null;
    target.prov = null;
    target.llLocation = null;
    target.back = null;

    // Detaching the listeners drops the references they hold to the activity.
    reloadView.setOnClickListener(null);
    reloadView = null;
    llLocationView.setOnClickListener(null);
    llLocationView = null;
  }
}
