package com.ralrevel.toc.module.newCar

import com.ralrevel.toc.module.im.ImHelper.SessionEventType

// Case index of each IM event type for a `when` over it
object ImStateMapping {
    /**
     * Sized by the enum so every ordinal is in range; unlisted types stay 0.
     */
    @JvmField
    val mapping = IntArray(SessionEventType.values().size).also {
        it[SessionEventType.ADD_NEW.ordinal] = 1
        it[SessionEventType.LOGIN.ordinal] = 2
        it[SessionEventType.OFF_LINE.ordinal] = 3
        it[SessionEventType.REVOKED.ordinal] = 4
    }
}
