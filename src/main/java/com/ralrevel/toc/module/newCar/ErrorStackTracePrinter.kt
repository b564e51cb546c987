package com.ralrevel.toc.module.newCar

import c.d.c_2

internal object ErrorStackTracePrinter : c_2<Throwable> {
    /**
     * Only prints the stack trace; the error is not rethrown or reported.
     */
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
