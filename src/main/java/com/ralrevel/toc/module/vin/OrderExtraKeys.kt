/*
 * Shared string keys for passing an order's price and id as extras.
 */
package com.ralrevel.toc.module.vin

object OrderExtraKeys {
    const val EXTRA_PRICE = "extra_price"
    const val EXTRA_ORDER_ID = "extra_order_id"
}
