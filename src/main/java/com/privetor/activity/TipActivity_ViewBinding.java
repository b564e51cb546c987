/*
 * Connects TipActivity's list, submit button and network hint fields to the layout, and routes
 * submit, back and reload clicks to the activity's onClick. Each listener is a debouncing listener
 * that forwards the clicked view, so the activity's switch on view id picks the action. The
 * single-argument constructor looks up views in the window's decor view, so the content view must
 * be set first. unbind clears all fields and listeners.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.NetHintView;

public class TipActivity_ViewBinding implements Unbinder {
    private TipActivity target;
    private View submitView;
    private View backView;
    private View reloadView;

    @UiThread
    public TipActivity_ViewBinding(TipActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TipActivity_ViewBinding(final TipActivity target, View source) {
        this.target = target;
        View view;
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
        view = Utils.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
        target.submit = Utils.castView(view, R.id.submit, "field 'submit'", TextView.class);
        this.submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.netHint = Utils.findRequiredViewAsType(source, R.id.netHint, "field 'netHint'", NetHintView.class);
        view = Utils.findRequiredView(source, R.id.back_button2, "method 'onClick'");
        this.backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // A required view: the lookup fails if the layout has no reload id.
        view = Utils.findRequiredView(source, R.id.reload, "method 'onClick'");
        this.reloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TipActivity target = this.target;
        // Guards against a second unbind, since the target reference is nulled on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.list = null;
        target.submit = null;
        target.netHint = null;
        // Listeners are removed before the view references are dropped, so these views no longer
        // call into the activity.
        this.submitView.setOnClickListener(null);
        this.submitView = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
        this.reloadView.setOnClickListener(null);
        this.reloadView = null;
    }
}
