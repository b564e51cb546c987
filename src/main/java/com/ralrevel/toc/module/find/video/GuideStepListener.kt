package com.ralrevel.toc.module.find.video

import android.view.View
import com.app.hubert.guide.a.d
import com.app.hubert.guide.core.b_2
import com.privetor.activity.R
import org.jetbrains.anko.h.a.onClick

object GuideStepListener : d {
    override fun a(view: View, controller: b_2) {
        // Wires iv_know to controller.d(); no other guide view gets a handler.
        view.findViewById<View>(R.id.iv_know).onClick {
            controller.d()
        }
    }
}
