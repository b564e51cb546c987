/*
 * Returns the first path of a list; an empty list makes input[0] throw.
 */
package com.ralrevel.toc.module.scan

import rx.functions.Func1

internal object FirstPathSelector : Func1<List<String>, String> {
    override fun call(input: List<String>): String {
        return input[0]
    }
}
