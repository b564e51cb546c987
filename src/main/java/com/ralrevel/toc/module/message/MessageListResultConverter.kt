/*
 * Converts a JSON reply into a MessageListResultBean for the map step in loadMessages, taking the
 * target type from MessageListResultToken and parsing with a new Gson on each call.
 */
package com.ralrevel.toc.module.message

import rx.functions.Func1
import com.privetor.data.MessageListResultBean
import com.ralrevel.toc.util.gson.GsonTypes
import com.google.gson.JsonObject
import com.google.gson.Gson

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal  object MessageListResultConverter : Func1<JsonObject, MessageListResultBean> {
    override fun call(data: JsonObject): MessageListResultBean {
        val json = data.toString()
        val gson = Gson()
        val type = MessageListResultToken().type
        // 参数全为通配符时按原始类型解析，否则去掉类型中的通配符
        val rawType: Type = if (type is ParameterizedType && GsonTypes.isWildcard(type)) {
            type.rawType
        } else {
            GsonTypes.removeWildcards(type)
        }
        // Parsing goes through the JsonObject's string form rather than the JSON tree.
        return gson.fromJson(json, rawType)
    }
}
