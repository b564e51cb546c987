/*
 * Adapts a three-argument Kotlin function to PositionedItemConverter, passing the item's position
 * along with the helper and the item. The lambda's result is ignored.
 */
package com.ralrevel.toc.module.find

import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

/**
 * 3个参数
 */
class Function3Converter(private val invoker: Function3<ViewHolderHelper, Any, Int, Any>) : PositionedItemConverter<Any> {
    override fun convert(helper: ViewHolderHelper, item: Any, position: Int) {
        this.invoker.invoke(helper, item, position)
    }
}
