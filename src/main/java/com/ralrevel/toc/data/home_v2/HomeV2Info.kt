/*
 * Holds the home screen payload that Gson reads from JSON, one field per key. Every section except
 * appCheck is nullable, so callers must null-check each one. The middle row reuses the top-row
 * button type.
 */
package com.ralrevel.toc.data.home_v2

import com.google.gson.annotations.SerializedName

data class HomeV2Info(
    @SerializedName("top_button")
    val topButton: TopButton?,

    @SerializedName("middle_button")
    val middleButton: TopButton?,

    @SerializedName("buy_car_query")
    val buyCarQuery: BuyCarQuery?,

    @SerializedName("buy_car")
    val buyCar: BuyCar?,

    @SerializedName("buy_new_car")
    val buyNewCar: BuyNewCar?,

    @SerializedName("app_check")
    val appCheck: Boolean,

    @SerializedName("video_car")
    val videoCar: HomeVideo?,

    @SerializedName("promote_dealer")
    val promoteDealer: PromoteDealerInfo?
) {
}
