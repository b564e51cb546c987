/*
 * Binds the views of an EmergencyPhoneActivity layout to the activity's fields and sends clicks on
 * the four phone text views and the reload view to the activity's onClick. The constructor looks
 * up each view by id under a root view and casts it to the field's type. It also keeps its own
 * reference to each clickable view so that unbind can later detach those listeners. unbind clears
 * the activity's fields and the listeners, and it may only run once per binding.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.GradationScrollView;
import com.privetor.component.NetHintView;
import com.privetor.component.NoScrollListView;

public class EmergencyPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; a null value marks the bindings as already
   * cleared.
   */
  private EmergencyPhoneActivity target;

  /**
   * This and the other View fields are kept only so that unbind can remove the click listeners
   * after the activity's own fields are nulled.
   */
  private View accidentPhoneView;

  private View firstAidPhoneView;

  private View policePhoneView;

  private View firePhoneView;

  private View reloadView;

  @UiThread
  public EmergencyPhoneActivity_ViewBinding(EmergencyPhoneActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmergencyPhoneActivity_ViewBinding(final EmergencyPhoneActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted description goes into that error message.
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.title_bar_home, "field 'icon1'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.tv_accident_phone, "field 'tv_accident_phone' and method 'onClick'");
    target.tv_accident_phone = Utils.castView(view, R.id.tv_accident_phone, "field 'tv_accident_phone'", TextView.class);
    accidentPhoneView = view;
    // The debouncing listener from ButterKnife drops rapid repeat taps before they reach the
    // activity's onClick, which must tell the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_accident = Utils.findRequiredViewAsType(source, R.id.tv_accident, "field 'tv_accident'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_first_aid_phone, "field 'tv_first_aid_phone' and method 'onClick'");
    target.tv_first_aid_phone = Utils.castView(view, R.id.tv_first_aid_phone, "field 'tv_first_aid_phone'", TextView.class);
    firstAidPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_first_aid = Utils.findRequiredViewAsType(source, R.id.tv_first_aid, "field 'tv_first_aid'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_police_phone, "field 'tv_police_phone' and method 'onClick'");
    target.tv_police_phone = Utils.castView(view, R.id.tv_police_phone, "field 'tv_police_phone'", TextView.class);
    policePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_police = Utils.findRequiredViewAsType(source, R.id.tv_police, "field 'tv_police'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_fire_phone, "field 'tv_fire_phone' and method 'onClick'");
    target.tv_fire_phone = Utils.castView(view, R.id.tv_fire_phone, "field 'tv_fire_phone'", TextView.class);
    firePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_fire = Utils.findRequiredViewAsType(source, R.id.tv_fire, "field 'tv_fire'", TextView.class);
    target.myscroll = Utils.findRequiredViewAsType(source, R.id.myscroll, "field 'myscroll'", GradationScrollView.class);
    target.lv_road_save = Utils.findRequiredViewAsType(source, R.id.lv_road_save, "field 'lv_road_save'", NoScrollListView.class);
    target.lv_insurance = Utils.findRequiredViewAsType(source, R.id.lv_insurance, "field 'lv_insurance'", NoScrollListView.class);
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.view_stub, "field 'mViewStub'", NetHintView.class);
    // The reload id comes from another library's R class but is searched for under the same root;
    // only its click is bound, and no field is set.
    view = Utils.findRequiredView(source, com.branerio.library.R.id.reload, "method 'onClick'");
    reloadView = view;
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
    EmergencyPhoneActivity target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon1 = null;
    target.tv_accident_phone = null;
    target.tv_accident = null;
    target.tv_first_aid_phone = null;
    target.tv_first_aid = null;
    target.tv_police_phone = null;
    target.tv_police = null;
    target.tv_fire_phone = null;
    target.tv_fire = null;
    target.myscroll = null;
    target.lv_road_save = null;
    target.lv_insurance = null;
    target.mViewStub = null;

    // Removing the listeners drops the anonymous listeners, which capture the target activity,
    // from views that may outlive it.
    accidentPhoneView.setOnClickListener(null);
    accidentPhoneView = null;
    firstAidPhoneView.setOnClickListener(null);
    firstAidPhoneView = null;
    policePhoneView.setOnClickListener(null);
    policePhoneView = null;
    firePhoneView.setOnClickListener(null);
    firePhoneView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
