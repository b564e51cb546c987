package com.ralrevel.toc.module.scan

import c.d.c_2

internal object ErrorLogger : c_2<Throwable> {
    override fun call(o: Throwable) = logStackTrace(o)

    @JvmStatic
    fun logStackTrace(e: Throwable) {
        // Only prints the error; the user sees nothing.
        e.printStackTrace()
    }
}
