/*
 * Carries the generic DealRecord list type so Gson can parse JSON arrays.
 */
package com.ralrevel.toc.module.cardetail

import com.privetor.data.DealRecord
import com.google.gson.reflect.TypeToken

internal class DealRecordListToken : TypeToken<ArrayList<DealRecord>>()
