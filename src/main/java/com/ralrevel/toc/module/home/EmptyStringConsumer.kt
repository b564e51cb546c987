/*
 * A callback that takes a nullable string and does nothing.
 */
package com.ralrevel.toc.module.home

object EmptyStringConsumer : (String?) -> Unit {
    override fun invoke(s: String?) {}
}
