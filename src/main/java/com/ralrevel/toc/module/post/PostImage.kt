/*
 * Image entry of a post: holds a local file path, counts as empty when that path is empty, and
 * renders as an img tag whose source joins domain and url.
 */
package com.ralrevel.toc.module.post

import androidx.annotation.Keep
import com.ralrevel.toc.util.StringUtils
import com.google.gson.annotations.Expose

@Keep
data class PostImage(var filePath: String) : IPostInput {


    @Expose
    override val inputType = TYPE_IMAGE

    override val isEmpty: Boolean
        get() = StringUtils.isEmpty(filePath)

    @SourceOnlyAnnotation
    var url: String? = null
    @SourceOnlyAnnotation
    var domain: String? = null
    @SourceOnlyAnnotation
    var uploadSuccess: Boolean = false

    override val html: String
        get() = "<img src='$domain$url'/>"
}
