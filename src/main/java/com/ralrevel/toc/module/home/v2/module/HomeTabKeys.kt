/*
 * Declares four private string keys, readable only inside this object.
 */
package com.ralrevel.toc.module.home.v2.module

object HomeTabKeys {

    private const val CAR_LIST = "car_list"
    private const val NEW_CAR = "new_car"
    private const val CAR_FRIEND = "car_friend"
    private const val CAR_VIDEO = "car_video"

}
