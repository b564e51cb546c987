/*
 * Shows an HTML string in a TextView, loading each image in the background and swapping it in once
 * downloaded. setHtmlText passes Html.fromHtml an image getter and a tag handler that ignores
 * unknown tags. For each image the getter returns a LevelListDrawable at once, with an optional
 * placeholder at level 0. A background task then adds the loaded bitmap at level 1 and sets the
 * text again so the view lays out afresh.
 */
package com.ralrevel.toc.helper2

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.os.Build
import android.text.Editable
import android.text.Html
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import org.jetbrains.anko.doAsync
import org.xml.sax.XMLReader

object HtmlTextHelper {

  @SuppressLint("ResourceType")
  fun setHtmlText(textView: TextView, source: String, width: Int, @DrawableRes drawableRes: Int = -1) {
    val imageGetter = HtmlImageGetter(drawableRes, textView, width)
    val tagHandler = EmptyTagHandler()
    try {
      textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        @Suppress("DEPRECATION")
        Html.fromHtml(source, Html.FROM_HTML_OPTION_USE_CSS_COLORS, imageGetter, tagHandler)
      } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(source, imageGetter, tagHandler)
      }
    } catch (e: Exception) {
      // If parsing throws, the raw source is shown with its tags.
      textView.text = source
      e.printStackTrace()
    }
  }

  private class HtmlImageGetter(private val drawableRes: Int, private val textView: TextView, private val width: Int) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable {
      return createImageDrawable(source)
    }

    private fun createImageDrawable(source: String?): LevelListDrawable {
      val levelListDrawable = LevelListDrawable()
      if (drawableRes > 0) {
        val drawable = ContextCompat.getDrawable(textView.context, drawableRes)
        if (drawable != null) {
          // Height follows the aspect ratio, rounded by adding 0.5: width 1080 with a 600×400
          // image gives 1080*400/600 = 720.
          val scale = width * 1.0f * drawable.intrinsicHeight / drawable.intrinsicWidth
          levelListDrawable.setBounds(0, 0, width, (scale + 0.5).toInt())
          levelListDrawable.addLevel(0, 0, drawable)
        }
      }
      HtmlTextHelper.doAsync(ThrowableLogger) {
        val bitmap: Bitmap = com.squareup.picasso.Picasso.with(textView.context).load(source).get()
        val drawable: Drawable = BitmapDrawable(textView.resources, bitmap)
        levelListDrawable.addLevel(1, 1, drawable)
        val scale = width * 1.0f * drawable.intrinsicHeight / drawable.intrinsicWidth
        levelListDrawable.setBounds(0, 0, width, (scale + 0.5).toInt())
        levelListDrawable.level = 1
        // Setting the same text again on the UI thread makes the TextView measure its spans again
        // and use the new bounds.
        textView.post { textView.text = textView.text }
      }
      return levelListDrawable
    }

    /**
     * Handles doAsync failures, so a failed load is only printed and the drawable keeps its
     * placeholder or stays empty.
     */
    private object ThrowableLogger : (Throwable) -> Unit {
      override fun invoke(it: Throwable) {
        it.printStackTrace()
      }
    }
  }

  private class EmptyTagHandler : Html.TagHandler {
    /**
     * Unknown tags are ignored and their inner text is kept.
     */
    override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) = Unit
  }

}
