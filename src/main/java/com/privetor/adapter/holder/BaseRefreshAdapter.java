/*
 * Common contract for adapters whose data list can be replaced, extended or redrawn.
 */
package com.privetor.adapter.holder;

import java.util.List;

public interface BaseRefreshAdapter<T> {
   List getData();

    void setData(List data);

    void refresh();

    void addData(List list);

    T getItem2();
}
