/*
 * Describes one row of the im_send_his table: a user, an info item with an optional sub-item, and
 * a numeric type. Column names and type codes are top-level constants.
 */
package com.ralrevel.toc.data.im

const val IM_SEND_HIS_TABLE = "im_send_his"
const val COL_ID = "id"
/**
 * The userId field is stored under the column name common_id, not user_id.
 */
const val COL_USER_ID = "common_id"
const val COL_TYPE = "type"
const val COL_INFO_ID = "info_id"
const val COL_SUB_INFO_ID = "sub_info_id"
const val COL_LAST_TIME = "last_send_time"

const val TYPE_CAR = 0
const val TYPE_NEW_CAR = 1
const val TYPE_LOW_PRICE_NEW_CAR = 4
const val TYPE_VIDEO = 5
const val TYPE_DEALER = 6
const val TYPE_SHOP_RECOMMEND = 7

class IMSendHis(
    val userId: String,
    val infoId: String,
    val subInfo: String?,
    val type: Int = 0
) {

    /**
     * For records without a sub-item: passes null as subInfo, and type still defaults to 0, the
     * TYPE_CAR code.
     */
    constructor(userId: String, infoId: String, type: Int = 0) : this(userId, infoId, null, type)

}
