/*
 * Adapts a (holder, item) lambda to ItemConverter. The casts to W and T are unchecked, so no type
 * check happens at this point.
 */
package com.ralrevel.toc.module.support

import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

/**
 * 将 (holder, item) 函数适配为 ItemConverter
 */
@Suppress("UNCHECKED_CAST")
class AdapterConverter<W, T>(private val function: (W, T) -> Unit) : ItemConverter<Any?> {
	override fun convert(holder: ViewHolderHelper, data: Any?) {
		function.invoke(holder as W, data as T)
	}
}
