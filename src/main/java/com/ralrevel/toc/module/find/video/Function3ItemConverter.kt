/*
 * Adapts a three-argument Kotlin function into a PositionedItemConverter, passing the helper, item
 * and position of each convert call straight to it.
 */
package com.ralrevel.toc.module.find.video

import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.adapter.holder.ViewHolderHelper

internal class Function3ItemConverter(
  private val function: Function3<ViewHolderHelper, Any?, Int, Unit>,
) : PositionedItemConverter<Any?> {
  override fun convert(helper: ViewHolderHelper, item: Any?, position: Int) {
    function.invoke(helper, item, position)
  }
}
