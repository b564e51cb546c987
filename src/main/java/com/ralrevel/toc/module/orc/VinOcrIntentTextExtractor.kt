/*
 * Rx mapping step that turns a photo-album result Intent into a list of strings by passing it to
 * PhotoAlbum.parseResult.
 */
package com.ralrevel.toc.module.orc

import android.content.Intent
import com.dranotia.photoalbum.PhotoAlbum
import rx.functions.Func1

object VinOcrIntentTextExtractor : Func1<Intent, List<String>> {
    override fun call(it: Intent) = extractTexts(it)

    fun extractTexts(it: Intent): List<String> = PhotoAlbum.parseResult(it)
}
