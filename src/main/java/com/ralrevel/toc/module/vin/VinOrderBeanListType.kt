/*
 * Gives Gson the full generic type needed to parse a VIN order list.
 */
package com.ralrevel.toc.module.vin

import com.ralrevel.toc.data.vin.VinOrderBean
import com.google.gson.reflect.TypeToken

class VinOrderBeanListType : TypeToken<ArrayList<VinOrderBean>>()
