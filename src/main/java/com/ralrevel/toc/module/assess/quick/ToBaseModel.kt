/*
 * Wraps the raw JSON reply in a BaseModel by passing its serialized text to the BaseModel
 * constructor.
 */
package com.ralrevel.toc.module.assess.quick

import com.privetor.data.BaseModel
import com.google.gson.JsonObject
import rx.functions.Func1

internal object ToBaseModel: Func1<JsonObject, BaseModel> {
    override fun call(o: JsonObject): BaseModel {
        return toBaseModel(o)
    }

    private fun toBaseModel(o: JsonObject): BaseModel {
        return BaseModel(o.toString())
    }
}
