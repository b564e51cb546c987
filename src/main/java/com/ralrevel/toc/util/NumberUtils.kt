/*
 * Converts loosely typed values, mostly strings, to numbers, colors and styled text. The text is
 * trimmed first, and 0, black or empty text is returned instead of throwing when parsing fails.
 * The alias names call the same few converters.
 */
package com.ralrevel.toc.util

import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Spanned

/**
 * 服务端数字多以字符串返回：这里统一转换，转换失败一律按 0 处理
 */
object NumberUtils {

    private fun text(value: Any?): String = value?.toString()?.trim() ?: ""

    @JvmStatic
    fun toInt(value: Any?): Int = text(value).toIntOrNull() ?: text(value).toDoubleOrNull()?.toInt() ?: 0

    @JvmStatic
    fun parseInt(value: Any?): Int = toInt(value)

    @JvmStatic
    fun toIntSafe(value: Any?): Int = toInt(value)

    @JvmStatic
    fun normalizeNumber(value: Any?): Int = toInt(value)

    @JvmStatic
    fun parseCityId(value: Any?): Int = toInt(value)

    /**
     * Years arrive as "2015" or as a date such as "2015-06"; the first four digits count.
     */
    @JvmStatic
    fun toYear(value: Any?): Int {
        val year = text(value)
        // "2015-06" is cut to "2015" before parsing; text of four characters or fewer, such as
        // "15", is parsed whole and gives 15.
        return toInt(if (year.length > 4) year.substring(0, 4) else year)
    }

    @JvmStatic
    fun parseYear(value: Any?): Int = toYear(value)

    @JvmStatic
    fun toLong(value: Any?): Long = text(value).toLongOrNull() ?: text(value).toDoubleOrNull()?.toLong() ?: 0L

    @JvmStatic
    fun toFloat(value: Any?): Float = text(value).toFloatOrNull() ?: 0f

    @JvmStatic
    fun parseFloat(value: Any?): Float = toFloat(value)

    @JvmStatic
    fun parseFloatSafe(value: Any?): Float = toFloat(value)

    @JvmStatic
    fun parseFloatOrZero(value: Any?): Float = toFloat(value)

    @JvmStatic
    fun formatPrice(value: Any?): Float = toFloat(value)

    @JvmStatic
    fun toDouble(value: Any?): Double = text(value).toDoubleOrNull() ?: 0.0

    @JvmStatic
    fun toDoubleSafe(value: Any?): Double = toDouble(value)

    /**
     * "#RRGGBB" or "#AARRGGBB"; anything else gives black.
     */
    @JvmStatic
    fun parseColor(value: String?): Int {
        return try {
            Color.parseColor(text(value))
        } catch (e: IllegalArgumentException) {
            Color.BLACK
        } catch (e: IndexOutOfBoundsException) {
            Color.BLACK
        }
    }

    @JvmStatic
    fun toHtmlText(html: String?): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY matches the behaviour of the older one-argument call, and null
            // becomes an empty Spanned.
            Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html ?: "")
        }
    }

    @JvmStatic
    fun fromHtml(html: String?): Spanned = toHtmlText(html)
}
