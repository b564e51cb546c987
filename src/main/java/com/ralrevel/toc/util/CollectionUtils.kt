/*
 * Removes in place, through the iterator, each element the predicate matches; returns true if at
 * least one was removed.
 */
package com.ralrevel.toc.util

import java.util.AbstractCollection

inline fun <E> AbstractCollection<E>.removeMatching(f: (E) -> Boolean): Boolean {
    val iterator = iterator()
    var result = false
    while (iterator.hasNext()) {
        if (f(iterator.next())) {
            iterator.remove()
            result = true
        }
    }
    return result
}
