/*
 * Anko background task that deletes the file at the image's path. The Boolean from File.delete is
 * discarded, so a missing file causes no error.
 */
package com.ralrevel.toc.module.post

import java.io.File
import org.jetbrains.anko.AnkoAsyncContext

class PostDeleteImageAction(private val image: PostImage) : Function1<AnkoAsyncContext<PostActivity>, Unit> {
    override fun invoke(param: AnkoAsyncContext<PostActivity>) = deleteImageFile(param)

    fun deleteImageFile(param: AnkoAsyncContext<PostActivity>) {
        File(image.filePath).delete()
    }
}
