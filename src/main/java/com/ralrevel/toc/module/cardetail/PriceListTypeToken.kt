/*
 * Gson type token for reading the same-price list as ArrayList<CarBaseInfo>.
 */
package com.ralrevel.toc.module.cardetail

import com.privetor.data.CarBaseInfo
import com.google.gson.reflect.TypeToken

class PriceListTypeToken : TypeToken<ArrayList<CarBaseInfo>>()
