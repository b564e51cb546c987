/*
 * Accepts a JsonObject, which may be null, and does nothing with it; consumeResult returns Unit.
 */
package com.ralrevel.toc.module.pay

import com.google.gson.JsonObject
import rx.functions.Action1

object BasePayEmptyResultConsumer : Action1<JsonObject> {
    override fun call(t: JsonObject?) = consumeResult(t)

    fun consumeResult(t: JsonObject?) = Unit
}
