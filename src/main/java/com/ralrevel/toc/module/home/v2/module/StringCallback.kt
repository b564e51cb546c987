/*
 * String callback that accepts any value, including null, and does nothing.
 */
package com.ralrevel.toc.module.home.v2.module

internal object StringCallback : (String?) -> Unit {
    override fun invoke(str: String?) {
    }
}
