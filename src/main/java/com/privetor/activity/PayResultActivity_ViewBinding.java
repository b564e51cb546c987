/*
 * Binds the payment result activity's views: it looks each view up by id in the given root,
 * assigns it to the activity's package-visible field, and sends clicks on tvPay and close to the
 * activity's onClick through debouncing listeners. It keeps the two clickable views so unbind can
 * later detach their listeners and clear every field. unbind works only once; a second call
 * throws.
 */
package com.privetor.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PayResultActivity_ViewBinding implements Unbinder {
    private PayResultActivity target;

    private View viewTvPay;
    private View viewClose;

    @UiThread
    public PayResultActivity_ViewBinding(PayResultActivity target) {
        // With no root given, it searches the activity's whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PayResultActivity_ViewBinding(final PayResultActivity target, View source) {
        this.target = target;

        View view;
        target.result = Utils.findRequiredViewAsType(source, R.id.result, "field 'result'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
        // tvPay is both a field and a click target, so it is fetched as a plain View, then cast
        // for the field.
        view = Utils.findRequiredView(source, R.id.tvPay, "field 'tvPay' and method 'onClick'");
        target.tvPay = Utils.castView(view, R.id.tvPay, "field 'tvPay'", TextView.class);
        viewTvPay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.attention = Utils.findRequiredViewAsType(source, R.id.attention, "field 'attention'", TextView.class);
        // close is not stored on the activity; only its listener is attached.
        view = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
        viewClose = view;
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
        PayResultActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target is what makes a repeated unbind hit the exception above.
        this.target = null;

        target.result = null;
        target.description = null;
        target.tvPay = null;
        target.image = null;
        target.attention = null;

        // Removing the listeners drops the anonymous listeners that hold the activity.
        viewTvPay.setOnClickListener(null);
        viewTvPay = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
