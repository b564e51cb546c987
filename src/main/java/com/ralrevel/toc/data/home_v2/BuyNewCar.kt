/*
 * Gson model for a buy-new-car home section with header texts, separate brand and filter button
 * lists, and two titled tabs.
 */
package com.ralrevel.toc.data.home_v2

import com.privetor.data.home.HomeBuyCar
import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable. pick_cars and buy_cars share the CarTab shape, and modelCount stays a
 * string.
 */
data class BuyNewCar(
        val title: String?,
        @SerializedName("sub_title")
        val subTitle: String?,
        @SerializedName("brand_buttons")
        val brandButtons: List<HomeBuyCar.HomeFilterButton>?,
        @SerializedName("filter_buttons")
        val filterButtons: List<HomeBuyCar.HomeFilterButton>?,
        @SerializedName("pick_cars")
        val pickCars: CarTab?,
        @SerializedName("buy_cars")
        val buyCars: CarTab?,
        @SerializedName("model_count")
        val modelCount: String?
) {
    /**
     * Only a title and subtitle are parsed per tab.
     */
    data class CarTab(val title: String?,
                      @SerializedName("sub_title")
                      val subTitle: String?)
}
