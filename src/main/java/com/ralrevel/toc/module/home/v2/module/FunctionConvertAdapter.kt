/*
 * Lets a lambda act as a PositionedItemConverter, forwarding holder, item and position unchanged;
 * item is typed Any?, so the lambda must cast it.
 */
package com.ralrevel.toc.module.home.v2.module

import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

internal class FunctionConvertAdapter(private val callback: (holder: ViewHolderHelper, item: Any?, position: Int) -> Unit) : PositionedItemConverter<Any> {

    override fun convert(holder: ViewHolderHelper, item: Any?, position: Int) {
        callback.invoke(holder, item, position)
    }

}
