/*
 * Contract for a post input: emptiness, HTML content and input type.
 */
package com.ralrevel.toc.module.post

import androidx.annotation.Keep

@Keep
interface IPostInput {
    val isEmpty: Boolean
    val html: String
    val inputType: Int
}
