package com.ralrevel.toc.module.favorite

import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.adapter.holder.ItemConverter
import com.privetor.data.favorite.FavoriteSeries

/**
 * Passes each bound item of the adapter to the given bind function.
 */
class BindListConverter(private val function: (ViewHolderHelper, FavoriteSeries) -> Unit) : ItemConverter<Any> {
    /**
     * Every item must be a FavoriteSeries; a null or other-typed item throws on the cast.
     */
    override fun convert(holder: ViewHolderHelper, data: Any?) {
        function.invoke(holder, data as FavoriteSeries)
    }
}
