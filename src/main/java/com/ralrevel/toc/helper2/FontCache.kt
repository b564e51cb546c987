/*
 * Loads typefaces from the assets "fonts/" folder and keeps each one by file name, so a font is
 * created only once; a failed load returns null and is not cached, so a later call tries again.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.graphics.Typeface
import kotlin.jvm.JvmStatic

object FontCache {
    private val fontCache = HashMap<String, Typeface>()

    @JvmStatic
    fun getTypeface(context: Context?, fontName: String): Typeface? {
        var typeface = fontCache[fontName]
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context?.assets, "fonts/$fontName")
            } catch (e: Exception) {
                return null
            }
            fontCache[fontName] = typeface!!
        }
        return typeface
    }
}
