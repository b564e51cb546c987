package com.ralrevel.toc.util

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Read-only delegate that runs the initializer on first access and caches the result.
 */
private class LazyReadOnlyProperty<in T, out V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    /**
     * Sentinel that tells "not computed yet" apart from a computed null, so a null result is not
     * recomputed.
     */
    private object UninitializedMarker

    private var value: Any? = UninitializedMarker

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (this.value == UninitializedMarker) {
            this.value = initializer(thisRef, property)
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
