/*
 * Connects CarImageActivity to its layout: the constructor finds the pager, thumbnail strip,
 * counter and back button in the source view and stores them in the activity's fields. It forwards
 * pager page selections to onPageSelected and back-button clicks to onClick. It keeps the pager,
 * listener and back view so that unbind can detach both listeners and null the activity's fields.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CarImageActivity_ViewBinding implements Unbinder {
  private CarImageActivity target;

  private View viewPagerView;

  private ViewPager.OnPageChangeListener pageChangeListener;

  private View backView;

  @UiThread
  public CarImageActivity_ViewBinding(CarImageActivity target) {
    // Uses the window's decor view as the root to search for views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarImageActivity_ViewBinding(final CarImageActivity target, View source) {
    this.target = target;

    View view;
    // A required view that is absent makes the lookup throw, naming the field and method in the
    // message.
    view = Utils.findRequiredView(source, R.id.vp, "field 'vp_' and method 'onPageSelected'");
    target.vp_ = Utils.castView(view, R.id.vp, "field 'vp_'", ViewPager.class);
    viewPagerView = view;
    pageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      }

      @Override
      public void onPageSelected(int i) {
        target.onPageSelected(i);
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(pageChangeListener);
    target.gallery = Utils.findRequiredViewAsType(source, R.id.rv_gallery, "field 'gallery'", RecyclerView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    backView = view;
    // The debouncing listener ignores rapid repeat clicks.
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
    CarImageActivity target = this.target;
    // A second unbind throws, since target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp_ = null;
    target.gallery = null;
    target.tvCount = null;

    ((ViewPager) viewPagerView).removeOnPageChangeListener(pageChangeListener);
    pageChangeListener = null;
    viewPagerView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
