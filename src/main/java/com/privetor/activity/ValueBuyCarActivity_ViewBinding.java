/*
 * Binds ValueBuyCarActivity's list, refresh layout, network hint view and back icon from its
 * layout, and clears them again on unbind. No click listeners are wired here; the activity sets
 * its own in onCreate.
 */
package com.privetor.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetor.component.NetHintView;

public class ValueBuyCarActivity_ViewBinding implements Unbinder {
  private ValueBuyCarActivity target;

  @UiThread
  public ValueBuyCarActivity_ViewBinding(ValueBuyCarActivity target) {
    // Searches the window's decor view, so it works only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ValueBuyCarActivity_ViewBinding(ValueBuyCarActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.detection_list, "field 'list'", ListView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.netHintView, "field 'mViewStub'", NetHintView.class);
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.icon1, "field 'icon1'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ValueBuyCarActivity target = this.target;
    // Throws on a second call, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.refreshLayout = null;
    target.mViewStub = null;
    target.icon1 = null;
  }
}
