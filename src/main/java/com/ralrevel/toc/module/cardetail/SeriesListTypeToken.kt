package com.ralrevel.toc.module.cardetail

import com.privetor.data.CarBaseInfo
import com.google.a.c.a_2

/**
 * Used with JsonUtils.fromJsonList to read the "series" list.
 */
class SeriesListTypeToken : a_2<ArrayList<CarBaseInfo>>()
