/*
 * Captures the generic list type so Gson can deserialize a list of HomeInfo entries.
 */
package com.ralrevel.toc.module.traffic

import com.privetor.data.traffic.TrafficServiceListInfo
import com.google.gson.reflect.TypeToken

class HomeInfoListToken : TypeToken<List<TrafficServiceListInfo.HomeInfo>>()
