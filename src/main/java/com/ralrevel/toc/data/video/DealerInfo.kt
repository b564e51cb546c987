/*
 * Holds a dealer's profile, contact, share card and linked car as Gson-mapped fields; each
 * @SerializedName ties a property to its snake_case JSON key.
 */
package com.ralrevel.toc.data.video

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use,
 * and keys missing from the JSON keep their empty string, zero or empty ShareInfo; flags such as
 * isOwner stay strings.
 */
data class DealerInfo(
    @SerializedName("city_info")
    var cityInfo: String = "",
    @SerializedName("dealer_tel")
    var dealerTel: String = "",
    @SerializedName("head_img")
    var headImg: String = "",
    @SerializedName("is_owner")
    var isOwner: String = "",
    @SerializedName("nick_name")
    var nickName: String = "",
    @SerializedName("share_info")
    var shareInfo: ShareInfo = ShareInfo(),
    @SerializedName("video_count")
    var videoCount: Int = 0,
    @SerializedName("car_source")
    var carSource: String = "",
    @SerializedName("car_source_name")
    var carSourceName: String = "",
    @SerializedName("car_url")
    var carUrl: String = "",
    @SerializedName("car_id")
    var carId: String = "",
    @SerializedName("column_id")
    var columnId: String = "",
    @SerializedName("is_third_party_dealer")
    var isThirdPartyDealer: String = ""
) {
    /**
     * Read from the nested share_info object, with every field defaulting to an empty string.
     */
    data class ShareInfo(
        @SerializedName("img")
        var img: String = "",
        @SerializedName("link")
        var link: String = "",
        @SerializedName("title")
        var title: String = "",
        @SerializedName("sub_title")
        var subTitle: String = ""
    )
}
