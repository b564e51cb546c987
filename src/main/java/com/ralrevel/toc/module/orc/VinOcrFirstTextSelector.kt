/*
 * Maps a list of strings to its first element; an empty list throws.
 */
package com.ralrevel.toc.module.orc

import rx.functions.Func1

object VinOcrFirstTextSelector : Func1<List<String>, String> {
    override fun call(t: List<String>) = getFirst(t)

    fun getFirst(t: List<String>) = t[0]
}
