/*
 * Watches text edits and toggles an ImageView: visible while text is present, hidden otherwise.
 */
package com.ralrevel.toc.module.executor

import android.text.Editable
import android.view.View
import android.widget.ImageView

import com.ralrevel.toc.helper2.SimpleTextWatcher
import com.ralrevel.toc.util.setVisible

/**
 * 根据输入动态控制ImageView的可见性
 */
class ClearVisibilityWatcher(private val imageView: ImageView) : SimpleTextWatcher() {
    /**
     * A null Editable counts as empty, so the image is hidden.
     */
    override fun afterTextChanged(s: Editable?) {
        (imageView as View).setVisible(!s.isNullOrEmpty())
    }
}
