/*
 * Gson model for a buy-car home section: header texts, filter buttons reused from HomeBuyCar, a
 * wrapped list of recommended cars, and a car count.
 */
package com.ralrevel.toc.data.home_v2

import com.privetor.data.home.HomeBuyCar
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so absent JSON keys leave nulls. SerializedName maps the snake_case
 * keys, and carCount arrives as a string.
 */
data class BuyCar(
        val title: String?,
        @SerializedName("sub_title")
        val subTitle: String?,
        val buttons: List<HomeBuyCar.HomeFilterButton>?,
        @SerializedName("recommend_cars")
        val recommendCars: RecommendCars?,
        @SerializedName("car_count")
        val carCount: String?
) {
    /**
     * This wrapper exists because the JSON nests the cars under a list key inside recommend_cars.
     */
    data class RecommendCars(val list: List<CarInfo>?)

    /**
     * One recommended car; price stays as the server's text rather than a number.
     */
    data class CarInfo(val id: String?,
                       @SerializedName("pic_url")
                       val picUrl: String?,
                       @SerializedName("series_name")
                       val seriesName: String?,
                       val price: String?)
}
