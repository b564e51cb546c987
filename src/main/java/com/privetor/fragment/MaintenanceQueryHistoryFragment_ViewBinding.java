/*
 * Binds the fragment's view fields to views found in its inflated layout and routes clicks on five
 * views to the fragment's onClick, then undoes both in unbind. The constructor assigns every field
 * before the fragment uses them. Each clickable view is kept in its own field so unbind can detach
 * its listener. unbind may run once, and a second call throws.
 */
package com.privetor.fragment;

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

public class MaintenanceQueryHistoryFragment_ViewBinding implements Unbinder {
    /**
     * unbind clears this first and uses it to detect a second call.
     */
    private MaintenanceQueryHistoryFragment target;

    /**
     * Held only so unbind can remove their click listeners.
     */
    private View reloadView;
    private View iconView;
    private View icon3View;
    private View icon4View;
    private View extraIconView;

    /**
     * Runs on the UI thread. Each required lookup throws with the quoted field or method in its
     * message if the id is missing from source or the view has the wrong type.
     */
    @UiThread
    public MaintenanceQueryHistoryFragment_ViewBinding(final MaintenanceQueryHistoryFragment target, View source) {
        this.target = target;

        View view;
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", SwipeRefreshLayout.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        target.tvMain = Utils.findRequiredViewAsType(source, R.id.tv_main, "field 'tvMain'", TextView.class);
        target.tvSub = Utils.findRequiredViewAsType(source, R.id.tv_sub, "field 'tvSub'", TextView.class);
        target.tvBtn = Utils.findRequiredViewAsType(source, R.id.tv_btn, "field 'tvBtn'", TextView.class);
        target.rlNoRecord = Utils.findRequiredViewAsType(source, R.id.rl_no_record, "field 'rlNoRecord'", RelativeLayout.class);
        target.tvBadmes = Utils.findRequiredViewAsType(source, R.id.tv_badmes, "field 'tvBadmes'", TextView.class);
        // The reload view is both a field and a click target, so it is found as a plain View, kept
        // for its listener and cast separately.
        view = Utils.findRequiredView(source, com.branerio.library.R.id.reload, "field 'reload' and method 'onClick'");
        target.reload = Utils.castView(view, com.branerio.library.R.id.reload, "field 'reload'", TextView.class);
        reloadView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession before it
        // forwards to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.netHintView = Utils.findRequiredViewAsType(source, R.id.netHintView, "field 'netHintView'", NetHintView.class);
        target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
        // The icon views are click targets only and have no field on the fragment. All four share
        // onClick, which does nothing for them.
        view = Utils.findRequiredView(source, R.id.icon, "method 'onClick'");
        iconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.icon3, "method 'onClick'");
        icon3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.icon4, "method 'onClick'");
        icon4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.icon2, "method 'onClick'");
        extraIconView = view;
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
        MaintenanceQueryHistoryFragment target = this.target;
        // A second unbind throws instead of passing silently.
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

        // Removing the listeners stops these views from calling into the fragment after unbind.
        reloadView.setOnClickListener(null);
        reloadView = null;
        iconView.setOnClickListener(null);
        iconView = null;
        icon3View.setOnClickListener(null);
        icon3View = null;
        icon4View.setOnClickListener(null);
        icon4View = null;
        extraIconView.setOnClickListener(null);
        extraIconView = null;
    }
}
