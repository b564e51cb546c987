/*
 * Background step that stores the input content as JSON under a fixed preference key, then closes
 * the page. PostSubmitAction schedules it with doAsync.
 */
package com.ralrevel.toc.module.post

import com.privetor.activity.R
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.toJson
import org.jetbrains.anko.AnkoAsyncContext

class PostSaveDraftAction(private val activity: PostActivity, private val content: InputContent) : Function1<AnkoAsyncContext<PostActivity>, Unit> {
    override fun invoke(param: AnkoAsyncContext<PostActivity>) = saveDraft(param)

    // Stores the entered content as a draft, then closes the page.
    fun saveDraft(param: AnkoAsyncContext<PostActivity>) {
        // A null JSON result skips the write, but the page still closes.
        content.toJson()?.let { PrefsUtil.putString(activity, "car_friend_input_content", it) }
        PostActivity.superFinish(activity)
        // Runs right after finishing, so the closing page plays down_out and the page underneath
        // has no enter animation.
        activity.overridePendingTransition(0, R.anim.down_out)
    }
}
