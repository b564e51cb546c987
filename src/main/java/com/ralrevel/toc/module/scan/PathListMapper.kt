package com.ralrevel.toc.module.scan

import android.content.Intent
import c.d.p
import com.dranotia.photoalbum.PhotoAlbum

/**
 * Turns the album result Intent into the list of picked paths.
 */
internal object PathListMapper : p<Intent, MutableList<String>> {
    override fun call(o: Intent): MutableList<String> = toPaths(o)

    @JvmStatic
    fun toPaths(intent: Intent): MutableList<String> {
        return PhotoAlbum.a(intent)
    }
}
