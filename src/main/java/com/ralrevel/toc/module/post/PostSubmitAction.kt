/*
 * Packs the title and the activity's current inputs into InputContent on the calling thread. It
 * then saves that content through doAsync, with PostErrorHandler handling any failure.
 */
package com.ralrevel.toc.module.post

import org.jetbrains.anko.doAsync

class PostSubmitAction(val activity: PostActivity, private val title: String) : () -> Unit {
    override fun invoke() = submit()

    fun submit() {
        val content = InputContent(title, PostActivity.getInputs(activity))
        activity.doAsync(PostErrorHandler(this), PostSaveDraftAction(activity, content))
    }
}
