package com.ralrevel.toc.module.car.search

import android.content.Context
import com.privetor.data.DataLoader

// Copies the saved "buy" searches into the "default" list with search type 0.
class SearchInfoResetTask(val context: Context) : Runnable {
    override fun run() {
        val dataLoader = DataLoader.getInstance(context)
        val data = dataLoader.getSearchInfo("buy")
        if (data != null && data.size > 0) {
            // Walks from last to first, so the first saved "buy" search is the last one passed to
            // addSearchInfo.
            for (i in data.size - 1 downTo 0) {
                val info = data[i]
                info.searchType = 0
                dataLoader.addSearchInfo(info, "default")
            }
        }
    }
}
