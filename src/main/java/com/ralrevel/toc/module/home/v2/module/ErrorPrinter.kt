package com.ralrevel.toc.module.home.v2.module

import c.d.c_2

/**
 * Only prints the stack trace; the throwable is never rethrown.
 */
internal object ErrorPrinter : c_2<Throwable> {
    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
