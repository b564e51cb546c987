package com.ralrevel.toc.module.traffic

import c.d.c_2

object PrintStackTraceAction : c_2<Any?> {
    override fun call(t: Any?) {
        // The argument must be a non-null Throwable; anything else makes the cast throw.
        logError(t as Throwable)
    }

    fun logError(e: Throwable) {
        e.printStackTrace()
    }
}
