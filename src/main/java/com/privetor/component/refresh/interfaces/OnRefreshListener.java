package com.privetor.component.refresh.interfaces;

/**
 * Called when the user pulls a RefreshLayout down to reload.
 */
public interface OnRefreshListener {
    void onRefresh();
}
