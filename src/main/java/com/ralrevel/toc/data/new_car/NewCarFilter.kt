/*
 * Wraps the quick_buy_car JSON array as a nullable list of HomeBuyCar.HomeFilterButton entries.
 */
package com.ralrevel.toc.data.new_car

import com.privetor.data.home.HomeBuyCar
import com.google.gson.annotations.SerializedName

data class NewCarFilter(@SerializedName("quick_buy_car") val quickBuyCar: List<HomeBuyCar.HomeFilterButton>?)
