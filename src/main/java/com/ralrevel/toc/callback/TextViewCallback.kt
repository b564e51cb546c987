/*
 * Declares a one-method callback that receives a TextView which may be null.
 */
package com.ralrevel.toc.callback

import android.widget.TextView

interface TextViewCallback {
    fun onTextClick(view: TextView?)
}
