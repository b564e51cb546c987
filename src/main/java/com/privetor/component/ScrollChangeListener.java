/*
 * Callback that passes a listener the scroll view together with its new and previous scroll
 * offsets.
 */
package com.privetor.component;

public interface ScrollChangeListener {
    public void onScrollChanged(ObservableHorizontalScrollView source, int l, int t, int oldl, int oldt);
}
