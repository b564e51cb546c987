/*
 * Adapts a two-argument Kotlin function into an ItemConverter, passing each convert call's helper
 * and item straight to it.
 */
package com.ralrevel.toc.module.find.video

import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

internal class Function2ItemConverter(
  private val function: Function2<ViewHolderHelper, Any?, Unit>,
) : ItemConverter<Any?> {
  override fun convert(helper: ViewHolderHelper, item: Any?) {
    function.invoke(helper, item)
  }
}
