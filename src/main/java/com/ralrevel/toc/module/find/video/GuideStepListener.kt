package com.ralrevel.toc.module.find.video

import android.view.View
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.core.Controller
import com.privetor.activity.R
import org.jetbrains.anko.sdk25.coroutines.onClick

object GuideStepListener : OnLayoutInflatedListener {
    override fun onLayoutInflated(view: View, controller: Controller) {
        // Wires iv_know to controller.remove(); no other guide view gets a handler.
        view.findViewById<View>(R.id.iv_know).onClick {
            controller.remove()
        }
    }
}
