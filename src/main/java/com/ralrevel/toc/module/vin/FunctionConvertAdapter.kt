/*
 * Wraps a plain function as an ItemConverter, so each convert call passes its helper and item to
 * that function and ignores what it returns.
 */
package com.ralrevel.toc.module.vin

import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

internal class FunctionConvertAdapter(private val convertFunction: (ViewHolderHelper?, Any?) -> Any) :
        ItemConverter<Any> {
    override fun convert(helper: ViewHolderHelper?, item: Any?) {
        convertFunction(helper, item)
    }
}
