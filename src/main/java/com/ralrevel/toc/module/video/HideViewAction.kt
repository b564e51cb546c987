/*
 * Deferred action that hides the wrapped ImageView through the hide extension when invoked.
 */
package com.ralrevel.toc.module.video

import android.widget.ImageView

import com.ralrevel.toc.util.hide

internal class HideViewAction(private val view: ImageView) :
    Function0<Unit> {
  override fun invoke() {
    view.hide()
  }
}
