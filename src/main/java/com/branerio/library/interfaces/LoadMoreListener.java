/*
 * One-method callback, onLoadMore, taking nothing and returning nothing.
 */
package com.branerio.library.interfaces;

public interface LoadMoreListener {
    void onLoadMore();
}
