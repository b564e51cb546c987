// Stand-in for ShanYan one-key login's privacy-link click listener.
package com.chuanglan.shanyan_sdk.listener;

public interface OnClickPrivacyListener {
    void onClick(int code, int result, String operator);
}
