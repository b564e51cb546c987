/*
 * Holds a popup window and dismisses it when invoked, ignoring the scope and view.
 */
package com.ralrevel.toc.module.traffic

import android.view.View
import android.widget.PopupWindow
import kotlinx.coroutines.CoroutineScope

class DismissPopupLambda(val window: PopupWindow) {
    suspend fun CoroutineScope.invoke(view: View?) {
        window.dismiss()
    }
}
