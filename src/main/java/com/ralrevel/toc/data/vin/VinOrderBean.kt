/*
 * Holds one VIN order record; every string field defaults to empty, so only data must be passed.
 */
package com.ralrevel.toc.data.vin

/**
 * As a data class, equality and copy cover all ten constructor properties.
 */
data class VinOrderBean(
    var order_id: String="",
    var model_name: String="",
    var vin: String="",
    var price: String="",
    var status: String="",
    var data: VinOrderInnerBean,
    var update_time: String="",
    var stroke_color:String="",
    var solid_color:String="",
    var failed_reason:String="",
)
