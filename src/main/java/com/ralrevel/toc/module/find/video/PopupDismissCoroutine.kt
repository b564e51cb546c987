/*
 * A suspend function object taking a scope and an optional view that dismisses the wrapped
 * PopupWindow, ignoring both arguments.
 */
package com.ralrevel.toc.module.find.video

import android.view.View
import android.widget.PopupWindow
import kotlinx.coroutines.CoroutineScope

internal class PopupDismissCoroutine(
  private val popupWindow: PopupWindow,
) : suspend (CoroutineScope, View?) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, view: View?) {
    popupWindow.dismiss()
  }
}
