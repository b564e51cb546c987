/*
 * A singleton supplier that returns a new, empty mutable HashMap on each call, so callers never
 * share one map.
 */
package com.ralrevel.toc.module.topic.detail

internal object EmptyParamsFactory : () -> HashMap<String, String> {

    override fun invoke(): HashMap<String, String> {
        return createParams()
    }

    fun createParams(): HashMap<String, String> {
        return hashMapOf()
    }
}
