/*
 * Adapts a lambda to PositionedItemConverter: convert passes the holder, item and position
 * straight to handler and drops its result.
 */
package com.ralrevel.toc.module.vin.correct_vin

import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

/**
 * 通用数据转换用 adapter
 */
private class FunctionAdapter(private val handler: (ViewHolderHelper, Any?, Int) -> Any?) : PositionedItemConverter<Any> {

    override fun convert(holder: ViewHolderHelper, item: Any?, position: Int) {
        handler(holder, item, position)
    }
}
