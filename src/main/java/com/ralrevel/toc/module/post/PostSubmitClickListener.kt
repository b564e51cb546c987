/*
 * Click listener that runs the submit action on each click and ignores the view.
 */
package com.ralrevel.toc.module.post

import android.view.View

class PostSubmitClickListener(private val submitAction: PostSubmitAction) : View.OnClickListener {
    override fun onClick(v: View?) = submitAction.submit()
}
