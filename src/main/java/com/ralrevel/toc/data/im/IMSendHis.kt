package com.ralrevel.toc.data.im

class IMSendHis(
    val userId: String,
    val infoId: String,
    val subInfo: String?,
    val type: Int = 0
) {

    /**
     * Shorthand for a record with no subInfo; type still defaults to 0.
     */
    constructor(userId: String, infoId: String, type: Int = 0) : this(userId, infoId, null, type)

}
