/*
 * Gson type token for reading the same-series list as ArrayList<CarBaseInfo>.
 */
package com.ralrevel.toc.module.cardetail

import com.privetor.data.CarBaseInfo
import com.google.gson.reflect.TypeToken

class SeriesListTypeToken : TypeToken<ArrayList<CarBaseInfo>>()
