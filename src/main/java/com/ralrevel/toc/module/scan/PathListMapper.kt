/*
 * Adapts an activity-result Intent into a list of paths for an Rx map step by delegating parsing
 * to PhotoAlbum.parseResult.
 */
package com.ralrevel.toc.module.scan

import android.content.Intent
import rx.functions.Func1
import com.dranotia.photoalbum.PhotoAlbum

internal object PathListMapper : Func1<Intent, MutableList<String>> {
    override fun call(o: Intent): MutableList<String> = toPaths(o)

    @JvmStatic
    fun toPaths(intent: Intent): MutableList<String> {
        return PhotoAlbum.parseResult(intent)
    }
}
