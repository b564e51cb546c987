/*
 * Receiver interface of the adapter DSL: write takes a serializer for T, and read takes a parser
 * returning R, a subtype of T.
 */
package com.ralrevel.toc.util.gson

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

interface TypeAdapterDsl<T, R : T> {

    fun write(writeFunction: ((JsonWriter, T) -> Unit))

    fun read(readFunction: ((JsonReader) -> R))

}
