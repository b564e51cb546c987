/*
 * Adapts a lambda to ItemConverter, like ConvertCallbackWrapper. Here the item may be null, so the
 * lambda must handle a null item.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.adapter.holder.ItemConverter
import com.privetor.data.newcar.NewCarSaleItem

internal class ItemConvertCallback(private val converter: (holder: ViewHolderHelper, data: NewCarSaleItem.ListInfo?) -> Unit) : ItemConverter<NewCarSaleItem.ListInfo> {
    override fun convert(holder: ViewHolderHelper, data: NewCarSaleItem.ListInfo?) {
        converter(holder, data)
    }
}
