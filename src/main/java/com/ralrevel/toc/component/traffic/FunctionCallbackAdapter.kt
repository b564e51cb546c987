/*
 * Wraps a lambda as an ItemConverter, so each convert call passes the holder and item straight to
 * it.
 */
package com.ralrevel.toc.component.traffic

import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

private class FunctionCallbackAdapter(private val function: (ViewHolderHelper, Any?) -> Unit)
    : ItemConverter<Any> {
    override fun convert(holder: ViewHolderHelper, item: Any?) {
        function.invoke(holder, item)
    }

}
