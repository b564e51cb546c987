/*
 * Rx mapper that hands a returned Intent to PhotoAlbum.parseResult and passes on the list of path
 * strings it yields.
 */
package com.ralrevel.toc.module.scan

import android.content.Intent
import rx.functions.Func1
import com.dranotia.photoalbum.PhotoAlbum

internal object ScanIntentToPaths : Func1<Intent, List<String>> {
    override fun call(intent: Intent): List<String> {
        return PhotoAlbum.parseResult(intent)
    }
}
