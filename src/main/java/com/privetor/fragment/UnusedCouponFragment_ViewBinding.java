/*
 * Connects UnusedCouponFragment's mLayout to the RefreshLayout with id refresh under the given
 * view, and clears it on unbind. The constructor throws if that view is missing or of another
 * type, and a second unbind throws IllegalStateException.
 */
package com.privetor.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;

public class UnusedCouponFragment_ViewBinding implements Unbinder {
    private UnusedCouponFragment target;

    @UiThread
    public UnusedCouponFragment_ViewBinding(UnusedCouponFragment target, View source) {
        this.target = target;

        target.mLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mLayout'", RefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UnusedCouponFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayout = null;
    }
}
