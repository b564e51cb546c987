/*
 * One-method callback, onRefresh, taking nothing and returning nothing.
 */
package com.branerio.library.interfaces;

public interface RefreshListener {
    void onRefresh();
}
