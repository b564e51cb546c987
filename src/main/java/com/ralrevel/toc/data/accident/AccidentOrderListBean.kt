/*
 * Holds one accident order as mutable data-class properties, all non-null Strings except the Int
 * status and the nullable failed_reason.
 */
package com.ralrevel.toc.data.accident

data class AccidentOrderListBean(
    var order_id: String,
    var series_name: String,
    var vin: String,
    var engine_no: String,
    var car_no: String,
    var id_no: String,
    var price: String,
    var update_time: String,
    var alipay_callback: String,
    var product_name: String,
    var product_desc: String,
    var report_url: String,
    var status: Int,
    var stroke_color: String,
    var solid_color: String,
    var failed_reason: String?
)
