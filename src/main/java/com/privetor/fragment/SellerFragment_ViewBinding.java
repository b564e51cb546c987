/*
 * Binds each SellerFragment view field by ID from a given view and sends clicks on the sort and
 * brand rows to the fragment's onClick through debounced listeners. A missing required view, or
 * one of the wrong type, makes the constructor throw. unbind nulls those fields, detaches both
 * click listeners, and throws if it is called a second time.
 */
package com.privetor.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.activity.R;
import com.privetor.component.HorizontalListView;

public class SellerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private SellerFragment target;

  /**
   * Kept only so unbind can remove the click listeners it attached.
   */
  private View sortView;
  private View brandView;

  @androidx.annotation.UiThread
  public SellerFragment_ViewBinding(final SellerFragment target, View source) {
    this.target = target;

    target.tvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tvSort'", TextView.class);
    target.ivSort = Utils.findRequiredViewAsType(source, R.id.iv_sort, "field 'ivSort'", ImageView.class);
    View view;
    // The description string is used in the error message if the view is missing.
    view = Utils.findRequiredView(source, R.id.lin_sort, "field 'linSort' and method 'onClick'");
    target.linSort = Utils.castView(view, R.id.lin_sort, "field 'linSort'", LinearLayout.class);
    sortView = view;
    // DebouncingOnClickListener drops clicks that arrive too quickly after one another, so a
    // double tap opens the popup or selector once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvBrand = Utils.findRequiredViewAsType(source, R.id.tv_brand, "field 'tvBrand'", TextView.class);
    target.ivBrand = Utils.findRequiredViewAsType(source, R.id.iv_brand, "field 'ivBrand'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.lin_brand, "field 'linBrand' and method 'onClick'");
    target.linBrand = Utils.castView(view, R.id.lin_brand, "field 'linBrand'", LinearLayout.class);
    brandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.ivPrice = Utils.findRequiredViewAsType(source, R.id.iv_price, "field 'ivPrice'", ImageView.class);
    // Bound without a click handler; the fragment sets priceSelector as this row's listener in
    // initFilters.
    target.linPrice = Utils.findRequiredViewAsType(source, R.id.lin_price, "field 'linPrice'", LinearLayout.class);
    target.selector = Utils.findRequiredViewAsType(source, R.id.selector, "field 'selector'", LinearLayout.class);
    target.lvTagList = Utils.findRequiredViewAsType(source, R.id.lv_tag_list, "field 'lvTagList'", HorizontalListView.class);
    target.tagLine = Utils.findRequiredView(source, R.id.tag_line, "field 'tagLine'");
    target.lvSeller = Utils.findRequiredViewAsType(source, R.id.lv_seller, "field 'lvSeller'", ListView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    target.noSeller = Utils.findRequiredViewAsType(source, R.id.no_seller, "field 'noSeller'", LinearLayout.class);
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    SellerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind throws instead of clearing the fields again.
    this.target = null;

    target.tvSort = null;
    target.ivSort = null;
    target.linSort = null;
    target.tvBrand = null;
    target.ivBrand = null;
    target.linBrand = null;
    target.tvPrice = null;
    target.ivPrice = null;
    target.linPrice = null;
    target.selector = null;
    target.lvTagList = null;
    target.tagLine = null;
    target.lvSeller = null;
    target.refresh = null;
    target.noSeller = null;

    // Detaches the listeners so the views no longer hold a reference back to the fragment.
    sortView.setOnClickListener(null);
    sortView = null;
    brandView.setOnClickListener(null);
    brandView = null;
  }
}
