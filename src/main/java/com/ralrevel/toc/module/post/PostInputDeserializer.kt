/*
 * Turns one JSON object into a post entry. An object with a text field becomes PostText; any other
 * becomes PostImage, built from filePath, uploadSuccess and the optional domain and url.
 */
package com.ralrevel.toc.module.post

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class PostInputDeserializer : JsonDeserializer<IPostInput> {
    override  fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): IPostInput {
        val jsonObject = json.asJsonObject
        // Only the text key decides the type; inputType in the JSON is not read.
        if (jsonObject.has("text"))
            return PostText(jsonObject.get("text").asString)
        return PostImage(jsonObject.get("filePath").asString).also {

            it.uploadSuccess = jsonObject.get("uploadSuccess").asBoolean
            //may be null
            it.domain = jsonObject.get("domain")?.asString
            it.url=jsonObject.get("url")?.asString
        }
    }
}
