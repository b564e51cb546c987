/*
 * Callback that fills one row's views, through the helper, from one item.
 */
package com.privetor.adapter.holder;

@FunctionalInterface
public interface ItemConverter <T>{
    void convert(ViewHolderHelper helper, T item);
}
