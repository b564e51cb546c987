package com.ralrevel.toc.util

/**
 * 字符串判空
 */
object StringUtils {

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !isEmpty(text)

    @JvmStatic
    fun isNullOrEmpty(text: CharSequence?): Boolean = isEmpty(text)

    @JvmStatic
    fun isNotBlank(text: CharSequence?): Boolean = text != null && text.isNotBlank()

    /**
     * Not null, not blank and not the text "null" a server sends for a missing value.
     */
    @JvmStatic
    fun isValid(text: CharSequence?): Boolean = isNotBlank(text) && text.toString().trim() != "null"
}
