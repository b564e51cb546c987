/*
 * Holds one page-action row: an optional identify value, an info id, and type and action codes
 * that default to the car constants.
 */
package com.ralrevel.toc.data.data_base

class PageActionDataBase(
        val identify: String?,
        val infoId: String,
        val type: Int = TYPE_CAR,
        val action: Int = ACTION_CAR_TOP_POP
) {
    /**
     * This constructor leaves identify null, for callers that have only an info id.
     */
    constructor(
            infoId: String,
            type: Int = TYPE_CAR,
            action: Int = ACTION_CAR_TOP_POP
    ) : this(null, infoId, type, action)
}
