/*
 * Connects SubmitResultActivity's annotated fields and click handler to its layout. The
 * constructor looks up each view by id, stores it on the activity, and attaches debouncing click
 * listeners to the done and back buttons that forward the clicked view to the activity's onClick.
 * unbind later clears those fields and listeners. The single-argument constructor searches the
 * window's decor view, so the content view must already be set.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SubmitResultActivity_ViewBinding implements Unbinder {
    private SubmitResultActivity target;
    private View backView;
    private View tvPayView;

    @UiThread
    public SubmitResultActivity_ViewBinding(SubmitResultActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SubmitResultActivity_ViewBinding(final SubmitResultActivity target, View source) {
        this.target = target;
        View view;
        target.result = Utils.findRequiredViewAsType(source, R.id.result, "field 'result'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
        // The done button is fetched as a plain View first because it is both stored as a field
        // and given a click listener; keeping that reference lets unbind remove the listener.
        view = Utils.findRequiredView(source, R.id.tv_pay, "field 'tvPay' and method 'onClick'");
        target.tvPay = Utils.castView(view, R.id.tv_pay, "field 'tvPay'", TextView.class);
        this.tvPayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.back_button2, "method 'onClick'");
        this.backView = view;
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
        // Each binding can be unbound only once: the target is nulled on the first call, so a
        // second call hits this check and throws IllegalStateException.
        SubmitResultActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.result = null;
        target.description = null;
        target.tvPay = null;
        target.image = null;
        this.tvPayView.setOnClickListener(null);
        this.tvPayView = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
    }
}
