/*
 * Declares a one-method contract that accepts a non-null TextView.
 */
package com.ralrevel.toc.callback

import android.widget.TextView

interface TextViewConsumer {
    fun onTextAccept(textView: TextView)
}
