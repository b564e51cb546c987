/*
 * Gson model holding a nullable string list read from "list".
 */
package com.ralrevel.toc.data.cache

import com.google.gson.annotations.SerializedName

data class CountryInfo(@SerializedName("list") var list: List<String>?)
