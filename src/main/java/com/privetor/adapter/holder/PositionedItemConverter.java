/*
 * Like ItemConverter, except the callback also receives the item's position.
 */
package com.privetor.adapter.holder;

@FunctionalInterface
public interface PositionedItemConverter <T>{
    void convert(ViewHolderHelper helper, T item,int position);
}
