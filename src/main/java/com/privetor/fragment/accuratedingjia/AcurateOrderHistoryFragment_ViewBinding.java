package com.privetor.fragment.accuratedingjia;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.activity.R;
import com.privetor.component.NetHintView;

/**
 * ButterKnife binding for AcurateOrderHistoryFragment. It looks up every bound view and routes all
 * click targets to onClick. unbind clears the fields and listeners again.
 */
public class AcurateOrderHistoryFragment_ViewBinding implements Unbinder {
  private AcurateOrderHistoryFragment target;

  private View view7f090222;

  private View view7f090224;

  private View view7f090225;

  private View view7f090223;

  private View view7f0904f8;

  @UiThread
  public AcurateOrderHistoryFragment_ViewBinding(final AcurateOrderHistoryFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout lacks the id or the view has a different type,
    // so every id here must exist in the inflated layout.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", SwipeRefreshLayout.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvMain = Utils.findRequiredViewAsType(source, R.id.tv_main, "field 'tvMain'", TextView.class);
    target.tvSub = Utils.findRequiredViewAsType(source, R.id.tv_sub, "field 'tvSub'", TextView.class);
    target.tvBtn = Utils.findRequiredViewAsType(source, R.id.tv_btn, "field 'tvBtn'", TextView.class);
    target.rlNoRecord = Utils.findRequiredViewAsType(source, R.id.rl_no_record, "field 'rlNoRecord'", RelativeLayout.class);
    target.tvBadmes = Utils.findRequiredViewAsType(source, R.id.tv_badmes, "field 'tvBadmes'", TextView.class);
    view = Utils.findRequiredView(source, com.branerio.library.R.id.reload, "field 'reload' and method 'onClick'");
    target.reload = Utils.castView(view, com.branerio.library.R.id.reload, "field 'reload'", TextView.class);
    view7f0904f8 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on reload sends
    // one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.net_hint_view, "field 'netHintView'", NetHintView.class);
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    // These ids must also be present in the layout, or binding fails here.
    view = Utils.findRequiredView(source, R.id.icon1, "method 'onClick'");
    view7f090222 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon3, "method 'onClick'");
    view7f090224 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon4, "method 'onClick'");
    view7f090225 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon2, "method 'onClick'");
    view7f090223 = view;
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
    AcurateOrderHistoryFragment target = this.target;
    // Unbinding can only happen once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.swiperefresh = null;
    target.ivIcon = null;
    target.tvMain = null;
    target.tvSub = null;
    target.tvBtn = null;
    target.rlNoRecord = null;
    target.tvBadmes = null;
    target.reload = null;
    target.netHintView = null;
    target.rlHead = null;

    // Listeners are detached so the views no longer reach the fragment after unbinding.
    view7f0904f8.setOnClickListener(null);
    view7f0904f8 = null;
    view7f090222.setOnClickListener(null);
    view7f090222 = null;
    view7f090224.setOnClickListener(null);
    view7f090224 = null;
    view7f090225.setOnClickListener(null);
    view7f090225 = null;
    view7f090223.setOnClickListener(null);
    view7f090223 = null;
  }
}
