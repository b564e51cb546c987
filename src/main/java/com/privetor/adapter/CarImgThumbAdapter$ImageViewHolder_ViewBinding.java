/*
 * Fills and clears the two view fields of CarImgThumbAdapter.ImageViewHolder for ButterKnife. The
 * constructor looks up R.id.iv as a CarThumbView and R.id.iv_play as an ImageView in the item
 * view, failing if either is missing. unbind sets both fields to null.
 */
package com.privetor.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetor.activity.R;
import com.privetor.component.CarThumbView;

public class CarImgThumbAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private CarImgThumbAdapter.ImageViewHolder target;

  @UiThread
  public CarImgThumbAdapter$ImageViewHolder_ViewBinding(CarImgThumbAdapter.ImageViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv, "field 'imageView'", CarThumbView.class);
    target.ivVideo = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivVideo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarImgThumbAdapter.ImageViewHolder target = this.target;
    // unbind may run only once: a second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.ivVideo = null;
  }
}
