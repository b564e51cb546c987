/*
 * Builds a Gson TypeAdapter from two lambdas. The init block runs with the builder as receiver and
 * stores the functions passed to read and write, and asTypeAdapter then wraps them.
 */
package com.ralrevel.toc.util.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TypeAdapterBuilder<T : Any, R : T>(init: (TypeAdapterDsl<T, R>).() -> Unit) : TypeAdapterDsl<T, R> {

    private var writeFunction: ((JsonWriter, T) -> Unit)? = null

    private var readFunction: ((JsonReader) -> R)? = null

    init {
        init()
        // Construction fails with IllegalArgumentException unless init supplied both functions.
        require(readFunction != null && writeFunction != null) {
            "You must define both a read and a write function"
        }
    }

    override fun read(readFunction: (JsonReader) -> R) {
        this.readFunction = readFunction
    }

    override fun write(writeFunction: (JsonWriter, T) -> Unit) {
        this.writeFunction = writeFunction
    }

    /**
     * Each adapter reads the fields at call time, so a later read or write call on the builder
     * changes adapters already made. The !! calls cannot fail, because a field is never reset to
     * null once set.
     */
    fun asTypeAdapter(): TypeAdapter<T> = object : TypeAdapter<T>() {

        override fun read(reader: JsonReader): R = readFunction!!.invoke(reader)

        override fun write(writer: JsonWriter, value: T) = writeFunction!!.invoke(writer, value)
    }

}
