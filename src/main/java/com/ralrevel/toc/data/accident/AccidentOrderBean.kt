/*
 * Holds one accident-order record for Gson, where report_url and update_time map onto camelCase
 * properties.
 */
package com.ralrevel.toc.data.accident

import com.ralrevel.toc.util.StringUtils
import com.google.gson.annotations.SerializedName

data class AccidentOrderBean(
        var order_id: String,
        var series_name: String,
        var vin: String,
        var engine_no: String,
        var car_no: String,
        var id_no: String,
        var price: String,
        @SerializedName("report_url") var reportUrl: String?,
        @SerializedName("update_time") var updateTime: String?
) {
    /**
     * True only when StringUtils.isNotEmpty accepts reportUrl.
     */
    val isQuered: Boolean
        get() = StringUtils.isNotEmpty(reportUrl)
}
