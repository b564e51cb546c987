/*
 * Request codes used by the city and car selector routes.
 */
package com.ralrevel.toc.nav

/**
 * 路由的requestCode ，内部管理
 */
object RouteRequestCodes {
    const val REQUEST_CITY = 100
    const val REQUEST_CAR = 101
}
