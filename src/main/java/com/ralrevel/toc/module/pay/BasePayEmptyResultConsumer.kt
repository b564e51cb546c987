package com.ralrevel.toc.module.pay

import com.google.a.o
import rx.functions.Action1

object BasePayEmptyResultConsumer : Action1<o> {
    override fun call(t: o?) = consumeResult(t)

    /**
     * Every result, null included, is discarded without being read.
     */
    fun consumeResult(t: o?) = Unit
}
