/*
 * Wraps a receiver lambda as an ItemConverter, so each convert call runs it on the holder with the
 * item.
 */
package com.ralrevel.toc.module.cardetail

import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

internal class AdapterConverter(private val function: ViewHolderHelper.(Any?) -> Unit) : ItemConverter<Any> {
    override fun convert(holder: ViewHolderHelper, item: Any?) {
        function(holder, item)
    }
}
