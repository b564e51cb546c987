/*
 * Gson type token that keeps ArrayList<CityInfo> for deserializing city lists.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.data.CityInfo
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class CityListType : TypeToken<ArrayList<CityInfo>>()
