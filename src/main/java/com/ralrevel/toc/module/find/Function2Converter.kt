/*
 * Adapts a two-argument Kotlin function to ItemConverter, so a lambda can bind each item. Whatever
 * the lambda returns is discarded.
 */
package com.ralrevel.toc.module.find

import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

class Function2Converter(private val invoker: Function2<ViewHolderHelper, Any, Any>) : ItemConverter<Any> {

    override fun convert(helper: ViewHolderHelper, item: Any) {
        this.invoker.invoke(helper, item)
    }
}
