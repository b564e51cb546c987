package com.ralrevel.toc.module.scan

import c.d.p

internal object FirstPathMapper : p<MutableList<String>, String> {
    override fun call(o: MutableList<String>): String = firstPath(o)

    @JvmStatic
    fun firstPath(paths: List<String>): String {
        // Throws IndexOutOfBoundsException when no path was picked.
        return paths[0]
    }
}
