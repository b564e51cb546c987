/*
 * Text entry of a post: it is empty when its text is empty, and it renders as an HTML paragraph,
 * or as <p/> when the text is empty.
 */
package com.ralrevel.toc.module.post

import android.text.TextUtils
import androidx.annotation.Keep
import com.ralrevel.toc.util.StringUtils
import com.google.gson.annotations.Expose

@Keep
data class PostText(var text: String = "") : IPostInput {

    @Expose
    override val inputType = TYPE_TEXT

    override val isEmpty: Boolean
        get() = StringUtils.isEmpty(text)

    /**
     * Text is HTML-escaped and newlines become <br/>. For example, "a<b\nc" gives
     * "<p>a&lt;b<br/>c</p>".
     */
    override val html: String
        get() = if (StringUtils.isEmpty(text)) {
            "<p/>"
        } else "<p>${TextUtils.htmlEncode(text).replace("\n", "<br/>")}</p>"
}
