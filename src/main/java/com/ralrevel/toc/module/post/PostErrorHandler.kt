/*
 * Error handler for the background draft save. It prints the error, then still closes the activity
 * with the down_out exit animation.
 */
package com.ralrevel.toc.module.post

import com.privetor.activity.R

class PostErrorHandler(private val submitAction: PostSubmitAction) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) = onError(e)

    fun onError(e: Throwable) {
        e.printStackTrace()
        PostActivity.superFinish(submitAction.activity)
        submitAction.activity.overridePendingTransition(0, R.anim.down_out)
    }
}
