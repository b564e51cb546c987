/*
 * Holds a value, its declared type and a context for custom Gson serializers. SerializerContext
 * forwards both serialize calls unchanged to the wrapped Gson context.
 */
package com.ralrevel.toc.util.gson

import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Because of the out variance, a SerializerArg of a subtype can be passed where a SerializerArg of
 * its supertype is expected.
 */
data class SerializerArg<out T>(
    val src: T,
    val type: Type,
    val context: SerializerContext
) {

    class SerializerContext(
        val gsonContext: JsonSerializationContext
    ) : JsonSerializationContext {

        override fun serialize(`object`: Any?): JsonElement {
            return gsonContext.serialize(`object`)
        }

        override fun serialize(`object`: Any?, type: Type?): JsonElement {
            return gsonContext.serialize(`object`, type)
        }

        private inline fun <reified T> serializeTyped(obj: T) : JsonElement {
            // The anonymous TypeToken subclass keeps T's generic arguments, which the reified
            // parameter fills in at each call site.
            val type = object : TypeToken<T>() {}.type
            // 参数化类型按需退回到原始类型
            val rawType = if (type is ParameterizedType && shouldUseRawType(type)) {
                type.rawType
            } else {
                normalizeType(type)
            }
            return gsonContext.serialize(obj, rawType)
        }
    }
}
