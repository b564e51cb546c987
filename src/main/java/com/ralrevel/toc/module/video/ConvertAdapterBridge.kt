/*
 * Presents a plain three-argument lambda as a PositionedItemConverter, so each convert call passes
 * holder, nullable item and position straight through to it.
 */
package com.ralrevel.toc.module.video

import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.adapter.holder.PositionedItemConverter

internal class ConvertAdapterBridge(
    private val converter: (
        ViewHolderHelper,
        Any?,
        Int
    ) -> Unit
) :
    PositionedItemConverter<Any?> {
  override fun convert(
      holder: ViewHolderHelper,
      item: Any?,
      position: Int
  ) {
    converter(holder, item, position)
  }
}
