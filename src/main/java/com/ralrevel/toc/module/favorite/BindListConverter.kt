package com.ralrevel.toc.module.favorite

import com.privetor.adapter.interfaces.Holder
import com.privetor.adapter.holder.ItemConverter
import com.privetor.data.favorite.FavoriteSeries

/**
 * Passes each bound item of the adapter to the given bind function.
 */
class BindListConverter(private val function: (Holder, FavoriteSeries) -> Unit) : ItemConverter {
    /**
     * Every item must be a FavoriteSeries; a null or other-typed item throws on the cast.
     */
    override fun convert(holder: Holder, data: Any?) {
        function.invoke(holder, data as FavoriteSeries)
    }
}
