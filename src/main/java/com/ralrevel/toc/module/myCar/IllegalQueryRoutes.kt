/*
 * Constants naming the illege_query page: its autoapp URL and bare key.
 */
package com.ralrevel.toc.module.myCar

object IllegalQueryRoutes {
    const val ILLEGE_QUERY_URL = "autoapp://open/native/illege_query"
    const val ILLEGE_QUERY = "illege_query"
}
