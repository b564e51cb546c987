package com.ralrevel.toc.module.newCar

import com.ralrevel.toc.module.im.event.ImEventType

// Case index of each IM event type for a `when` over it
object ImStateMapping {
    /**
     * Sized by the enum so every ordinal is in range; unlisted types stay 0.
     */
    @JvmField
    val mapping = IntArray(ImEventType.values().size).also {
        it[ImEventType.ADD_NEW.ordinal] = 1
        it[ImEventType.LOGIN.ordinal] = 2
        it[ImEventType.OFF_LINE.ordinal] = 3
        it[ImEventType.REVOKED.ordinal] = 4
    }
}
