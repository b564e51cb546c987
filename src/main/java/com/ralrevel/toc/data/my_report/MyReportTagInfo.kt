/*
 * Gson target for report tags, each pairing an order type with its display title.
 */
package com.ralrevel.toc.data.my_report

import com.google.gson.annotations.SerializedName

data class MyReportTagInfo(
        @SerializedName("list")
        var list: List<TagInfo> = listOf()
){
    data class TagInfo(
            @SerializedName("order_type")
            var orderType: String = "",
            @SerializedName("title")
            var title: String = ""
    )
}
