/*
 * Adapts a receiver lambda into an ItemConverter so callers can bind items without subclassing.
 */
package com.ralrevel.toc.module.post

import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

internal class InvokeConverter(private val action: ViewHolderHelper.(Any?) -> Unit) : ItemConverter<Any?> {
    override fun convert(holder: com.privetor.adapter.holder.ViewHolderHelper, item: Any?) {
        // The holder becomes the lambda's receiver.
        action.invoke(holder, item)
    }
}
