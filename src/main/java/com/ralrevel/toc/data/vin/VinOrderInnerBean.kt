/*
 * Holds one vehicle model's ids, names, year, price, registration-year range and specifications as
 * mutable values.
 */
package com.ralrevel.toc.data.vin

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; unset ids
 * stay 0.
 */
data class VinOrderInnerBean(
    var brand_id: Int = 0,
    var series_id: Int = 0,
    var model_id: Int = 0,
    var brand_name: String = "",
    var series_name: String = "",
    var model_name: String = "",
    var model_year: String = "",
    var model_price: String = "",
    var min_reg_year: String = "",
    var max_reg_year: String = "",
    var market_date: String = "",
    var stop_make_year: String = "",
    var discharge_standard: String = "",
    var fuel_type: String = "",
    var gear_type: String = "",
    var liter: String = ""
)
