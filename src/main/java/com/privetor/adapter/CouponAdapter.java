/*
 * Binds welfare coupon rows and handles taps on a coupon's code. The expired flag covers the whole
 * list, not each coupon. In an expired list every row is dimmed and shows 已过期 in place of its
 * code. In a valid list, a tap puts the code on the system clipboard and signals the caller's
 * handler; the toast is left to the handler's owner.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.CouponInfo;

import java.util.List;

/**
 * The welfare coupons: title, value, code and validity. Tapping a valid coupon's code copies it
 * and has the screen show its copied toast (message 77); expired coupons are greyed and their code
 * is not offered.
 */
public class CouponAdapter extends AbstractListAdapter<CouponInfo.CouponItem> {
    /**
     * The handler that the constructor receives must react to this what value.
     */
    public static final int MSG_CODE_COPIED = 77;

    private final Activity activity;
    private final Handler handler;
    /**
     * One flag serves every row, so current and expired coupons need separate adapters.
     */
    private final boolean expired;

    public CouponAdapter(Activity activity, Handler handler, List<CouponInfo.CouponItem> coupons, boolean expired) {
        super(activity, coupons, R.layout.item_welfare_coupon);
        this.activity = activity;
        this.handler = handler;
        this.expired = expired;
    }

    @Override
    public void convert(CommonViewHolder holder, final CouponInfo.CouponItem coupon) {
        ((TextView) holder.findView(R.id.tv_title)).setText(coupon.getCoupon_title());
        ((TextView) holder.findView(R.id.tv_value)).setText(coupon.getValue() + "元");
        ((TextView) holder.findView(R.id.tv_date)).setText("有效期至" + coupon.getExpire_time());
        TextView code = holder.findView(R.id.tv_code);
        // Expired rows are drawn at 50% opacity and valid ones at full opacity.
        holder.getRootView().setAlpha(expired ? 0.5f : 1f);
        if (expired) {
            code.setText("已过期");
            // Clearing the listener makes the expired label do nothing when tapped.
            code.setOnClickListener(null);
        } else {
            code.setText(coupon.getCode());
            // The listener captures this row's coupon, so each bind replaces it with the coupon
            // now shown.
            code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip is labelled "coupon" and its text is the code alone.
                    clipboard.setPrimaryClip(ClipData.newPlainText("coupon", coupon.getCode()));
                    handler.sendEmptyMessage(MSG_CODE_COPIED);
                }
            });
        }
    }
}
