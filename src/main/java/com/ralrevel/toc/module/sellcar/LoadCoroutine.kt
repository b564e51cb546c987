package com.ralrevel.toc.module.sellcar

import com.ralrevel.toc.helper2.CacheHelper
import kotlinx.coroutines.CoroutineScope

// Coroutine body used by SellCarFragment
internal val loadCoroutine: suspend CoroutineScope.() -> Any? = {
    CacheHelper.getSellCarCityList()
}
