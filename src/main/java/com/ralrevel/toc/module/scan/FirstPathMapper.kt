/*
 * Picks the first entry of a path list for an Rx map step; an empty list throws.
 */
package com.ralrevel.toc.module.scan

import rx.functions.Func1

internal object FirstPathMapper : Func1<MutableList<String>, String> {
    override fun call(o: MutableList<String>): String = firstPath(o)

    @JvmStatic
    fun firstPath(paths: List<String>): String {
        return paths[0]
    }
}
