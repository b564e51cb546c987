/*
 * Receives filter popup events: opening, cancelling, resetting, applied keyed conditions, and a
 * chosen price string.
 */
package com.privetor.component;

import java.io.Serializable;
import java.util.Map;

/**
 * Callback for the filter popups.
 */
public interface FilterCallback {
    void onOpened();
    void onCancelled();
    void onReset();
    void onConditionsApplied(Map<String, Serializable> conditions);
    void onPriceSelected(String price);
}
