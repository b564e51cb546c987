/*
 * Gson model for a buy-car query block: a title, a subtitle read from sub_title and a nullable
 * list of home buttons.
 */
package com.ralrevel.toc.data.home_v2

import com.privetor.data.home.HomeButton
import com.google.gson.annotations.SerializedName

data class BuyCarQuery(
    val title: String?,
    @SerializedName("sub_title")
    val subTitle: String?,
    val buttons: List<HomeButton>?
)
