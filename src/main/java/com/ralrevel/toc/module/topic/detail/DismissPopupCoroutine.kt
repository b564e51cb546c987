/*
 * A suspend function object that dismisses its PopupWindow and ignores both the scope and the view
 * argument.
 */
package com.ralrevel.toc.module.topic.detail

import android.view.View
import android.widget.PopupWindow
import kotlinx.coroutines.CoroutineScope

internal class DismissPopupCoroutine(private val window: PopupWindow) : suspend (CoroutineScope, View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        window.dismiss()
    }
}
