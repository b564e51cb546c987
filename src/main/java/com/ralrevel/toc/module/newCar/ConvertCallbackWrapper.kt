/*
 * Adapts a lambda to ItemConverter so an adapter can bind a non-null NewCarSaleItem.ListInfo into
 * its view holder.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.adapter.holder.ItemConverter
import com.privetor.data.newcar.NewCarSaleItem

internal class ConvertCallbackWrapper(private val converter: (holder: ViewHolderHelper, data: NewCarSaleItem.ListInfo) -> Unit) : ItemConverter<NewCarSaleItem.ListInfo> {
    override fun convert(holder: ViewHolderHelper, data: NewCarSaleItem.ListInfo) {
        converter(holder, data)
    }
}
