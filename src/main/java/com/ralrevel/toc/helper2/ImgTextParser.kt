/*
 * Turns a JSON object string into ImgText items, one per key: the key becomes the text, and its
 * string value names a drawable resolved through CommonUtils.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import com.privetor.data.ImgText
import com.privetor.util.CommonUtils
import org.json.JSONException
import org.json.JSONObject

object ImgTextParser {
    @JvmStatic
    fun parseImgTexts(context: Context?, condition: String?): List<ImgText> {
        val imgTexts: MutableList<ImgText> = ArrayList<ImgText>()
        // A null context or an empty string gives an empty list.
        if (context == null || condition.isNullOrEmpty()) {
            return imgTexts
        }
        try {
            val `object` = JSONObject(condition!!)
            val keys: Iterator<String> = `object`.keys()
            while (keys.hasNext()) {
                val s = keys.next()
                var str = `object`.getString(s)
                if (str == "phone") str = "lock"
                if (str == "LEDdd") str = "leddd"
                val it = ImgText()
                it.text = s
                it.img = CommonUtils.getDrawableId(context, str)
                imgTexts.add(it)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            // The items added before a JSON error are still returned.
            return imgTexts
        }
    }
}
