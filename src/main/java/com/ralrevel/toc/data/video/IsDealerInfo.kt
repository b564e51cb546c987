/*
 * Gson model for a short dealer check holding id, dealer flag and head image, all strings
 * defaulting to empty.
 */
package com.ralrevel.toc.data.video

import com.google.gson.annotations.SerializedName

data class IsDealerInfo(
    @SerializedName("dealer_id")
    var dealerId: String = "",
    @SerializedName("is_dealer")
    var isDealer: String = "",
    @SerializedName("head_img")
    var headImg: String = ""
)
