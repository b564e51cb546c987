/*
 * Adapts a lambda to ItemConverter, passing the holder and a non-null item straight to it.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.adapter.holder.ItemConverter
import com.privetor.data.newcar.NewCarSaleItem

internal class LambdaConvertCallback(private val converter: (holder: ViewHolderHelper, data: NewCarSaleItem.ListInfo) -> Unit) : ItemConverter<NewCarSaleItem.ListInfo> {
    override fun convert(holder: ViewHolderHelper, data: NewCarSaleItem.ListInfo) {
        converter(holder, data)
    }
}
