package com.ralrevel.toc.module.find

import c.d.c_2

internal object CarFriendErrorPrinter : c_2<Throwable> {
    /**
     * Only prints the stack trace. The error is not rethrown or passed on.
     */
    override fun call(it: Throwable) {
        it.printStackTrace()
    }
}
