/*
 * Wires SellRankActivity's view fields and click handlers to its inflated layout, and undoes that
 * wiring on unbind. The constructor looks up each required view by ID and assigns it to the
 * activity. The location row, back icon and reload view also get debounced click listeners that
 * call selectProvince, back and reload. Those three views are kept so unbind can clear their
 * listeners.
 */
package com.privetor.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.tabs.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.NetHintView;
import com.privetor.component.UselessViewPager;

public class SellRankActivity_ViewBinding implements Unbinder {
  private SellRankActivity target;

  private View llLocationView;

  private View backView;

  private View reloadView;

  @UiThread
  public SellRankActivity_ViewBinding(SellRankActivity target) {
    // With no explicit root, the activity's window decor view is searched, so setContentView must
    // have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SellRankActivity_ViewBinding(final SellRankActivity target, View source) {
    this.target = target;

    // Reused for the three clickable views: each is found once, cast into the activity field,
    // remembered for unbind, then given its listener.
    View view;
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
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'back'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", UselessViewPager.class);
    view = Utils.findRequiredView(source, R.id.reload, "field 'reload' and method 'reload'");
    target.reload = Utils.castView(view, R.id.reload, "field 'reload'", TextView.class);
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reload();
      }
    });
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.netHintView, "field 'netHintView'", NetHintView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SellRankActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled and the listeners removed from the remembered views, so the
    // activity no longer holds these views or receives clicks through them.
    target.prov = null;
    target.llLocation = null;
    target.title = null;
    target.back = null;
    target.tabLayout = null;
    target.viewpager = null;
    target.reload = null;
    target.netHintView = null;
    target.content = null;

    llLocationView.setOnClickListener(null);
    llLocationView = null;
    backView.setOnClickListener(null);
    backView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
