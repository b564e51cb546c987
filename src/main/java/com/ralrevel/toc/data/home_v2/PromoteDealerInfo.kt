/*
 * Gson model for a promotion payload made of a dealer list and one investment entry. Every
 * property has a default, which gives each class a no-argument constructor, so keys absent from
 * the JSON keep these defaults.
 */
package com.ralrevel.toc.data.home_v2

import com.google.gson.annotations.SerializedName

data class PromoteDealerInfo(
    @SerializedName("dealer_list") val dealerList: List<DealerInfo> = emptyList(),
    @SerializedName("invest_info") val investInfo: InvestInfo = InvestInfo()
) {

    /**
     * The sale car count is kept as a String, so callers parse it themselves.
     */
    data class DealerInfo(
        @SerializedName("address") val address: String = "",
        @SerializedName("car_img") val carImg: ArrayList<String> = arrayListOf(),
        @SerializedName("head_img") val headImg: String = "",
        @SerializedName("link") val link: String = "",
        @SerializedName("name") val name: String = "",
        @SerializedName("sale_car_count") val saleCarCount: String = ""
    )

    data class InvestInfo(
        @SerializedName("link") val link: String = "",
        @SerializedName("sub_title") val subtitle: String = "",
        @SerializedName("title") val title: String = ""
    )
}
