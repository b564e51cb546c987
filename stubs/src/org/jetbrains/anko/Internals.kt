// Stand-in for Anko (org.jetbrains.anko): the message and helper behind write-only properties.
@file:JvmName("InternalsKt")

package org.jetbrains.anko

const val NO_GETTER: String = "Property does not have a getter"

fun noGetter(): Nothing = throw AnkoException(NO_GETTER)

class AnkoException(message: String = "") : RuntimeException(message)
