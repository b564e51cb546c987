/*
 * Adapts a lambda to ItemConverter, passing each holder and item straight to the callback.
 */
package com.ralrevel.toc.module.integral

import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

class FunctionConvertAdapter(private val callback:(ViewHolderHelper?, Any?) -> Unit): ItemConverter<Any?> {
    override fun convert(holder: ViewHolderHelper?, t: Any?) = callback(holder, t)
}
