/*
 * Parses the JSON of a custom message into a CustomElem. The data becomes a ShareElem only for
 * share messages; otherwise it stays the raw JSON element.
 */
package com.branerio.imlib.model

import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * The JSON content of a custom chat message. For a share, data is a [ShareElem]; type_desc names
 * the card's kind.
 */
data class CustomElem(
    val type: CustomType?,
    val platform: Platform?,
    val data: Any?,
    val type_desc: String?
) {
    companion object {
        @JvmStatic
        fun create(json: String): CustomElem {
            val gson = Gson()
            // Throws unless the text is a JSON object, which is why callers such as TIMViewFactory
            // wrap the call in runCatching.
            val obj = JsonParser.parseString(json).asJsonObject
            // A non-string type, or a name that matches no enum constant exactly, gives a null
            // type.
            val type = obj.get("type")?.takeIf { it.isJsonPrimitive }?.asString
                ?.let { name -> CustomType.values().firstOrNull { it.name == name } }
            val data = obj.get("data")
            return CustomElem(
                type,
                obj.get("platform")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, Platform::class.java) },
                if (type == CustomType.share && data != null && data.isJsonObject) gson.fromJson(data, ShareElem::class.java) else data,
                obj.get("type_desc")?.takeIf { it.isJsonPrimitive }?.asString
            )
        }
    }
}
