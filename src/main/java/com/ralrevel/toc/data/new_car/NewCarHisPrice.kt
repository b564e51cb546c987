/*
 * Gson maps the JSON "list" array into per-series price entries, each holding a series id, name,
 * image and price range text.
 */
package com.ralrevel.toc.data.new_car

import com.google.gson.annotations.SerializedName

data class NewCarHisPrice(
        @SerializedName("list") val list: List<PriceInfo>
) {
    /**
     * The series_img key is read into seriesPic, so the property name differs from the JSON key.
     */
    data class PriceInfo(
            @SerializedName("price_range_text") val priceRangeText: String,
            @SerializedName("series_id") val seriesId: String,
            @SerializedName("series_img") val seriesPic: String,
            @SerializedName("series_name") val seriesName: String
    )
}
