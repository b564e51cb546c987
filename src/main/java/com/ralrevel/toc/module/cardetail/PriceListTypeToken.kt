package com.ralrevel.toc.module.cardetail

import com.privetor.data.CarBaseInfo
import com.google.a.c.a_2

/**
 * Used with JsonUtils.fromJsonList to read the "price" list.
 */
class PriceListTypeToken : a_2<ArrayList<CarBaseInfo>>()
