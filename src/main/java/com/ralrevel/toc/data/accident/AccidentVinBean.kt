/*
 * Holds a coupon flag, two Float prices and a series name.
 */
package com.ralrevel.toc.data.accident

data class AccidentVinBean(
    var use_coupon: Boolean,
    var price: Float,
    var current_price: Float,
    var series_name: String,
)
