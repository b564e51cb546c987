package com.ralrevel.toc.module.selector

import com.privetor.data.CityInfo
import com.google.gson.reflect.TypeToken

/**
 * Gson type token for a list of cities
 */
class HistoryTypeToken : TypeToken<ArrayList<CityInfo>>()
