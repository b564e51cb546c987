package com.ralrevel.toc.module.im

import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

// Adapts a Kotlin function to the adapter's ItemConverter interface
internal class ItemConverterWrapper(private val callback: (ViewHolderHelper?, Any?) -> Unit) : ItemConverter<Any?> {

    /**
     * Null holder or item values reach the callback unchanged, so it must handle them.
     */
    override fun convert(holder: ViewHolderHelper?, item: Any?) {
        callback(holder, item)
    }
}
