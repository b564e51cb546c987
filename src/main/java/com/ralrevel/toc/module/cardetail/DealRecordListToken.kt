package com.ralrevel.toc.module.cardetail

import com.privetor.data.DealRecord
import com.google.a.c.a_2

/**
 * Its type is passed to the list parse in MarketSituationFragment.handleResponse.
 */
internal class DealRecordListToken : a_2<ArrayList<DealRecord>>()
