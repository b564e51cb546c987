/*
 * Gson model for the home pick-car block: rotating strings, a ranking list read from rank_list,
 * and a show_more button mapped to MoreBt.
 */
package com.ralrevel.toc.data.home_v2

import com.google.gson.annotations.SerializedName

data class HomePickCar(
    val rotate: List<String>?,
    @SerializedName("rank_list")
    val rankList: List<LeseRank>?,
    @SerializedName("show_more")
    val moreBt: MoreBt?
) {
    /**
     * Like BuyCarRank it overrides the HomeRank series fields and adds complainAmount, the only
     * non-null field here, read from complain_amount.
     */
    data class LeseRank(
        @SerializedName("series_id")
        override val seriesId: String?,
        @SerializedName("series_name")
        override val seriesName: String?,
        @SerializedName("series_img")
        override val seriesImg: String?,
        @SerializedName("complain_amount")
        val complainAmount: Int
    ) : HomeRank(seriesId, seriesName, seriesImg)

    /**
     * Link and label for the show-more action.
     */
    data class MoreBt(
        val url: String?,
        val title: String?
    )
}
