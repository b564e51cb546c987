/*
 * Defines the entry type codes and parses a JSON string into InputContent, sending IPostInput
 * values through PostInputDeserializer.
 */
package com.ralrevel.toc.module.post

import com.google.gson.GsonBuilder

const val TYPE_TEXT = 1
const val TYPE_IMAGE = 3
fun String.parseInputContent(): InputContent {
    val gson = GsonBuilder()
            .registerTypeAdapter(IPostInput::class.java, PostInputDeserializer())
            .create()

   return gson.fromJson(this, InputContent::class.java)
}
