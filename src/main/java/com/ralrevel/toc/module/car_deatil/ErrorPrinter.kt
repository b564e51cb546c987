package com.ralrevel.toc.module.car_deatil

import c.d.c_2

internal object ErrorPrinter : c_2<Throwable> {
    /**
     * Only prints the stack trace; the error is not rethrown.
     */
    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
