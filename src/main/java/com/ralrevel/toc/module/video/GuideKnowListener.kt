package com.ralrevel.toc.module.video

import android.view.View

import com.app.hubert.guide.a.d
import com.app.hubert.guide.core.b_2
import com.privetor.activity.R

import org.jetbrains.anko.h.a.a

internal object GuideKnowListener : d {
  override fun a(
      view: View,
      controller: b_2
  ) {
    // The guide layout must contain iv_know for the click handler to be wired.
    val viewById = view.findViewById<View>(R.id.iv_know)
    viewById.a {
      controller.d()
    }
  }
}
