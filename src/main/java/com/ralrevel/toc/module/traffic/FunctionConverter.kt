/*
 * Lets a lambda act as an ItemConverter for any item; convert calls it with the helper and item
 * and drops its result.
 */
package com.ralrevel.toc.module.traffic

import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

internal class FunctionConverter(private val function: Function2<ViewHolderHelper, Any?, Any>) : ItemConverter<Any> {
    override fun convert(helper: ViewHolderHelper, item: Any?) {
        function.invoke(helper, item)
    }
}
