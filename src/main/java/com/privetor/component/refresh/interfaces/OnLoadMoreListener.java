package com.privetor.component.refresh.interfaces;

/**
 * Called when a RefreshLayout's list reaches its end and more may be loaded.
 */
public interface OnLoadMoreListener {
    void LoadMore();
}
