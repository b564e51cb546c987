/*
 * Looks up VinCameraActivity's views under a root view and stores them in the activity's fields.
 * Clicks on six of them (back, album, camera, flash, reCamere, sure) go to the activity's single
 * onClick. Each clickable view is also kept in a field here so that unbind can detach its
 * listener. unbind then nulls every bound field on the activity and may run only once.
 */
package com.privetor.activity.comstoncamera;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.activity.R;

public class VinCameraActivity_ViewBinding implements Unbinder {
  private VinCameraActivity target;

  private View view2131296373;

  private View view2131296338;

  private View view2131296413;

  private View view2131296736;

  private View view2131297508;

  private View view2131297801;

  @UiThread
  public VinCameraActivity_ViewBinding(VinCameraActivity target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole window
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VinCameraActivity_ViewBinding(final VinCameraActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout; the string describes the
    // binding in that error.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
    view2131296373 = view;
    // The debouncing listener drops a click that follows another too closely, so a quick double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are only looked up and cast; this binder keeps no reference to
    // them.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", com.ralrevel.toc.component.camera.CameraLayout.class);
    target.indexImg = Utils.findRequiredViewAsType(source, R.id.index_img, "field 'indexImg'", ImageView.class);
    target.tempImg = Utils.findRequiredViewAsType(source, R.id.temp_img, "field 'tempImg'", ImageView.class);
    target.frPre = Utils.findRequiredViewAsType(source, R.id.fr_pre, "field 'frPre'", FrameLayout.class);
    target.flCl = Utils.findRequiredViewAsType(source, R.id.fl_cl, "field 'flCl'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.album, "field 'album' and method 'onClick'");
    target.album = view;
    view2131296338 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera, "field 'camera' and method 'onClick'");
    target.camera = view;
    view2131296413 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flash, "field 'flash' and method 'onClick'");
    target.flash = view;
    view2131296736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.re_camere, "field 'reCamere' and method 'onClick'");
    target.reCamere = Utils.castView(view, R.id.re_camere, "field 'reCamere'", TextView.class);
    view2131297508 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sure, "field 'sure' and method 'onClick'");
    target.sure = Utils.castView(view, R.id.sure, "field 'sure'", TextView.class);
    view2131297801 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VinCameraActivity target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.cameraView = null;
    target.indexImg = null;
    target.tempImg = null;
    target.frPre = null;
    target.flCl = null;
    target.album = null;
    target.camera = null;
    target.flash = null;
    target.reCamere = null;
    target.sure = null;

    // Removing the listeners stops these views from reaching the activity through the captured
    // target.
    view2131296373.setOnClickListener(null);
    view2131296373 = null;
    view2131296338.setOnClickListener(null);
    view2131296338 = null;
    view2131296413.setOnClickListener(null);
    view2131296413 = null;
    view2131296736.setOnClickListener(null);
    view2131296736 = null;
    view2131297508.setOnClickListener(null);
    view2131297508 = null;
    view2131297801.setOnClickListener(null);
    view2131297801 = null;
  }
}
