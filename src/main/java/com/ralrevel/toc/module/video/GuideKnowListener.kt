/*
 * After the guide layout is inflated, looks up the iv_know view inside it and makes a click on
 * that view remove the guide through its controller.
 */
package com.ralrevel.toc.module.video

import android.view.View

import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.core.Controller
import com.privetor.activity.R

import org.jetbrains.anko.sdk25.coroutines.onClick

internal object GuideKnowListener : OnLayoutInflatedListener {
  override fun onLayoutInflated(
      view: View,
      controller: Controller
  ) {
    val viewById = view.findViewById<View>(R.id.iv_know)
    viewById.onClick {
      controller.remove()
    }
  }
}
