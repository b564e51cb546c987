package com.ralrevel.toc.module.traffic

import com.privetor.data.traffic.TrafficServiceListInfo
import com.google.a.c.a_2

/**
 * Subclassing keeps List<HomeInfo> in the class signature, so it can be read at runtime despite
 * erasure.
 */
class HomeInfoListToken : a_2<List<TrafficServiceListInfo.HomeInfo>>()
