/*
 * Shows a full-width preview of a VIN error picture loaded from a local file. It is placed at the
 * top of the nearest ScrollView ancestor, or at the top of the anchor view when there is none.
 * show dismisses any current window, builds a new one in prepare, then displays it; prepare and
 * display can also be called on their own. The instance is its own Runnable, so scheduleDismiss
 * posts it to close the popup after two seconds. When the anchor leaves its window or the hosting
 * FragmentActivity is destroyed, release cancels that post, drops the window and sets dismissed,
 * after which display does nothing.
 */
package com.ralrevel.toc.helper2

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.privetor.activity.R
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.github.chrisbanes.photoview.PhotoView
import java.io.File
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class VinPicPreviewPopup(private val attachView: View) : Runnable {
    private var popupWindow: PopupWindow? = null
    private val maskKey = "vin_pic_perview_mask"
    private var dismissed = false
    /**
     * Walks up from the anchor's parent to the first ScrollView. It is null if there is none or
     * the parent is not a View.
     */
    private val scrollParent = (attachView.parent as? View)?.let { parent ->
        var cur: View? = parent
        while (cur != null && cur !is ScrollView) {
            cur = cur.parent as? View
        }
        cur as? ScrollView
    }

    init {
        //view被移除时取消dismiss
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            (attachView.viewTreeObserver).
                    addOnWindowAttachListener(object : ViewTreeObserver.OnWindowAttachListener {
                        override fun onWindowDetached() {
                            attachView.viewTreeObserver.removeOnWindowAttachListener(this)
                            release()
                        }

                        override fun onWindowAttached() {}
                    })
        }
        // Only FragmentActivity hosts get the ON_DESTROY hook. For other contexts, only the detach
        // listener (API 18+) calls release.
        if (attachView.context is FragmentActivity) {
            (attachView.context as FragmentActivity).lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        release()
                    }
                }
            })
        }
    }

    private fun release() {
        // Removes the pending dismiss first so it cannot run after release. The safe call skips
        // this when the view has no handler.
        attachView.handler?.removeCallbacks(this)
        dismissPopup()
        popupWindow = null
        dismissed = true
    }

    fun show(vinErrorPicPath: String?) {
        dismissPopup()
        prepare(vinErrorPicPath)
        display()
    }

    fun prepare(vinErrorPicPath: String?) {
        if (vinErrorPicPath == null) return
        // Uses the anchor's height, or 160dp when the anchor has not been laid out yet and reports
        // a height of 0.
        val anchorHeight = attachView.let { if (it.height > 0) it.height else it.context.dip(160) }
        popupWindow = buildPopup(vinErrorPicPath, anchorHeight)
    }

    fun display() {
        val pw = popupWindow ?: return
        // After release, nothing is shown even if a window was prepared.
        if (dismissed) return
        val r = Rect()
        // Takes the top of the ScrollView's visible rect when one was found, otherwise the
        // anchor's. For example, a ScrollView starting 200px down places the popup at y = 200
        // under Gravity.TOP.
        scrollParent?.getGlobalVisibleRect(r) ?: attachView.getGlobalVisibleRect(r)
        pw.showAtLocation(attachView, Gravity.TOP, 0, r.top)
    }

    /**
     * 构造 VIN 错误图预览 popup
     *
     */
    private fun buildPopup(vinErrorPicPath: String, anchorHeight: Int): PopupWindow {
        val context = attachView.context
        val content = View.inflate(context, R.layout.pop_vin_error_pic_perview, null)
        val photoView = content.findViewById<PhotoView>(R.id.photo_view)
        val width = context.resources.displayMetrics.widthPixels
        val errorPicFile = File(vinErrorPicPath)
        // A height of 0 lets Picasso scale the image to the screen width while keeping its aspect
        // ratio.
        com.squareup.picasso.Picasso.with(context).load(errorPicFile).resize(width, 0).into(photoView)
        var d = 0f
        content.findViewById<ImageView>(R.id.iv_rotation).setOnClickListener {
            // The angle keeps growing (90, 180, 270, 360, …) and is not wrapped; every tap reloads
            // the file with the new rotation.
            d += 90
            com.squareup.picasso.Picasso.with(context).load(errorPicFile).resize(width, 0).rotate(d).into(photoView)
        }
        // The mask appears until it is first tapped. That tap stores false under maskKey, so later
        // popups skip it.
        if (PrefsUtil.getBoolean(context, maskKey, true)) {
            content.findViewById<View>(R.id.rl_mask).run {
                setOnClickListener { v ->
                    PrefsUtil.putBoolean(context, maskKey, false)
                    v.hide()
                }
                show()
            }
        }
        // Not focusable, so the popup does not take input focus from the window beneath it.
        return PopupWindow(content, matchParent, anchorHeight, false)
    }

    /**
     * Posted by scheduleDismiss. It only dismisses and keeps popupWindow, so display can show the
     * same window again.
     */
    override fun run() {
        dismissPopup()
    }

    fun scheduleDismiss() {
        attachView.postDelayed(this, 2000)
    }

    fun dismissPopup() {
        when (val context = attachView.context) {
            is Activity -> {
                if (!context.isFinishing && !context.isDestroyed) {
                    popupWindow?.dismiss()
                    return
                }
                popupWindow?.dismiss()
            }
            else -> popupWindow?.dismiss()
        }
    }
}
