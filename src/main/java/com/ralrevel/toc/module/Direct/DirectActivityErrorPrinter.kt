package com.ralrevel.toc.module.Direct

import f.d.c_2

internal object DirectActivityErrorPrinter : c_2<Throwable> {
    /**
     * Only prints the stack trace and returns normally; the throwable is never rethrown.
     */
    override fun call(t: Throwable) {
        t.logError()
    }

    fun Throwable.logError() {
        this.printStackTrace()
    }
}
