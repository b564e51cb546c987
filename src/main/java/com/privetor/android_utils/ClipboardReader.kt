/*
 * Delivers the clipboard's first text item to a caller-supplied function once the activity's
 * window gains focus. watchFocus registers a one-shot focus listener on the decor view, which
 * reads the clipboard on the first focus gain. Each read calls onText exactly once, passing an
 * empty string when there is no clipboard service, no clip, no items, a null item or null text.
 */
package com.privetor.android_utils

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.ViewTreeObserver

object ClipboardReader {
    fun watchFocus(activity: Activity, onText: (String)->Unit) {
        val listener = FocusListener(activity, onText)
        activity.window.decorView.viewTreeObserver.addOnWindowFocusChangeListener(listener)
    }
    // Reads the clipboard the first time the window gains focus, then unregisters itself
    private class FocusListener(private val activity: Activity,private val onText: (String) -> Unit): ViewTreeObserver.OnWindowFocusChangeListener {
        override fun onWindowFocusChanged(hasFocus: Boolean) {
            if (hasFocus) {
                readClipboard(activity, onText)
                activity.window.decorView.viewTreeObserver.removeOnWindowFocusChangeListener(this)
            }
        }
    }
    private fun readClipboard(context: Context, onText: (String) -> Unit) {
        // The as? cast with the elvis run block turns a missing or mismatched service into the
        // empty-string result.
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager?:run {
            onText("")
            return
        }
        val clip = cm.primaryClip
        if (clip == null) {
            onText("")
            return
        }
        if (clip.itemCount == 0) {
            onText("")
            return
        }
        // Only the first item is read; any further items in the clip are ignored.
        val item = clip.getItemAt(0)
        if(item == null) {
            onText("")
            return
        }
        val text = item.text
        if (text == null) {
            onText("")
            return
        }
        // The text is a CharSequence, so toString drops any styling and passes plain text.
        onText(text.toString())
    }
}
