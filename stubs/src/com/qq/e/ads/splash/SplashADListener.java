// Stand-in for GDT ads' splash-ad listener.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/**
 * Here onADLoaded may be left out; GDT requires it.
 */
public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    default void onADLoaded(long expireTimestamp) {
    }
}
