/*
 * Supplies a shared no-argument function that does nothing when called.
 */
package com.ralrevel.toc.module.compQuery

object EmptyAction : () -> Unit {
    fun doNothing() {

    }

    override fun invoke() = doNothing()
}
