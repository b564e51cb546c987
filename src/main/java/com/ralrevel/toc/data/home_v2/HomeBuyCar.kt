/*
 * Gson model for the home buy-car ranking: the JSON list array becomes randList, whose BuyCarRank
 * entries add prices and a car id to the series fields shared through HomeRank.
 */
package com.ralrevel.toc.data.home_v2

import com.google.gson.annotations.SerializedName

data class HomeBuyCar(
    @SerializedName("list")
    val randList: List<BuyCarRank>?
) {

    /**
     * Overrides the three series properties and forwards them to the HomeRank constructor, so code
     * typed against HomeRank reads the same values.
     */
    data class BuyCarRank(
        val price: String?,
        @SerializedName("balance")
        val reducePrice: String?,
        @SerializedName("series_id")
        override val seriesId: String?,
        @SerializedName("series_name")
        override val seriesName: String?,
        @SerializedName("series_img")
        override val seriesImg: String?,
        @SerializedName("car_id")
        val carId: String?
    ) : HomeRank(seriesId, seriesName, seriesImg)
}
