package com.privetor.loader;

import android.os.Handler;

import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.util.ThreadPoolUtils;

/**
 * Loads pages of the car-friend welfare coupons off the main thread. A page comes to the handler
 * as message 76 with its CouponInfo, a failure as message 71 with the reason text.
 */
public class CouponLoader {
    public static final int MSG_FAILED = 71;
    public static final int MSG_LOADED = 76;

    private final DataLoader dataLoader;
    private final Handler handler;

    public CouponLoader(DataLoader dataLoader, Handler handler) {
        this.dataLoader = dataLoader;
        this.handler = handler;
    }

    public void loadCoupons(int page) {
        load(page, false);
    }

    public void loadExpiredCoupons(int page) {
        load(page, true);
    }

    private void load(final int page, final boolean expired) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                RestResult result = dataLoader.getWelfareCoupons(page, expired);
                if (result.isSuccess()) {
                    handler.obtainMessage(MSG_LOADED, result.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_FAILED, result.getMessage()).sendToTarget();
                }
            }
        });
    }
}
