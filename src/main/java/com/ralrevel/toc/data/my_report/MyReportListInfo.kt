/*
 * Gson target for a report list reply, with each report's ids, series, update time and VIN kept as
 * text just as received.
 */
package com.ralrevel.toc.data.my_report

import com.google.gson.annotations.SerializedName

data class MyReportListInfo(
        @SerializedName("list")
        var list: List<ReportInfo> = listOf()
) {
    /**
     * Every field defaults to an empty string, so a report whose JSON omits a key still has a
     * non-null value.
     */
    data class ReportInfo(
            @SerializedName("order_id")
            var orderId: String = "",
            @SerializedName("remote_order_id")
            var remoteOrderId: String = "",
            @SerializedName("series_id")
            var seriesId: String = "",
            @SerializedName("series_name")
            var seriesName: String = "",
            @SerializedName("update_time")
            var updateTime: String = "",
            @SerializedName("vin")
            var vin: String = ""
    )
}
