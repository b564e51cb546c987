package com.ralrevel.toc.module.newCar

import com.privetor.adapter.interfaces.Holder
import com.privetor.adapter.holder.ItemConverter
import com.privetor.data.newcar.NewCarSaleItem

/**
 * Adapts a Kotlin lambda to ItemConverter; each call is forwarded unchanged.
 */
internal class ConvertCallbackWrapper(private val converter: (holder: Holder, data: NewCarSaleItem.ListInfo) -> Unit) : ItemConverter<NewCarSaleItem.ListInfo> {
    override fun convert(holder: Holder, data: NewCarSaleItem.ListInfo) {
        converter(holder, data)
    }
}
