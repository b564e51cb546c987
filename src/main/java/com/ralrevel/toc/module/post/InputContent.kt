/*
 * Holds an optional title and the inputs; @Keep preserves the class under code shrinking.
 */
package com.ralrevel.toc.module.post

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class InputContent(val title: String?, val inputs: ArrayList<IPostInput>)
