/*
 * Adapts a lambda to View.OnClickListener, handing it the clicked view.
 */
package com.ralrevel.toc.module.home.v2.module

import android.view.View

internal class FunctionClickListener2(private val callback: (View) -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        callback(v)
    }

}
