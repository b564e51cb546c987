/*
 * Adapts a Kotlin lambda to View.OnClickListener and passes the clicked view to it.
 */
package com.ralrevel.toc.module.newCar

import android.view.View

internal class ClickCallbackWrapper(private val callback: (v: View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
