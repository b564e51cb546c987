/*
 * Shows a full-width bottom popup that lets the user take a photo with CameraActivity or pick from
 * a PhotoAlbum picker, then hands the resulting file paths to a caller callback. The single and
 * multi pickers both build the popup through buildPopupWindow and branch on the code it passes
 * back. The camera branch reads the "pathList" string-list extra from the returned intent. The
 * album branch first requests the two storage permissions, then compresses the picks with Luban on
 * the io scheduler and switches back to the main thread before calling onResult. Every stream is
 * bound to the activity lifecycle, and errors are only printed, never passed to onResult.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.privetor.activity.ActivityView
import com.privetor.activity.R
import com.privetor.util.UiHelper
import com.ralrevel.toc.module.camera.CameraActivity
import com.ralrevel.toc.util.bindLifecycle
import com.ralrevel.toc.util.findActivity
import com.branerio.result.RxActivityResult
import com.dranotia.photoalbum.PhotoAlbum
import top.zibin.luban.Luban

/**
 * Holds no state; each call builds a new popup and new subscriptions.
 */
object CameraPopupHelper {
    // onSelect receives "0" for the camera and "1" for the album
    private fun buildPopupWindow(
        context: Context,
        onSelect: (which: String) -> Unit,
    ): PopupWindow {
        // The host activity is resolved here so the dimming below and its restore in the dismiss
        // listener act on the same window.
        val activity = context.findActivity()
        val popView = LayoutInflater.from(context).inflate(R.layout.camera_popwindow_loyout, null, false)
        // The popup spans the full width and is as tall as its content.
        val popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Focus plus outside touch lets a tap outside the popup, or the back key, dismiss it,
        // which runs the listener that restores full alpha.
        popupWindow.isFocusable = true
        popupWindow.animationStyle = R.style.assess_dialog_anim
        popupWindow.isOutsideTouchable = true
        // The window is dimmed when the popup is built, before showAtLocation; the dismiss
        // listener is the only place it goes back to 1.0.
        UiHelper.setWindowAlpha(activity, 0.5f)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.setOnDismissListener {
            UiHelper.setWindowAlpha(activity, 1.0f)
        }

        // The popup is dismissed before onSelect runs, so the window is back to full alpha before
        // another activity starts.
        popView.findViewById<View>(R.id.ll_takepic).setOnClickListener {
            popupWindow.dismiss()
            onSelect("0")
        }
        popView.findViewById<View>(R.id.ll_from_album).setOnClickListener {
            popupWindow.dismiss()
            onSelect("1")
        }
        // Cancel only dismisses the popup, so neither picker branch runs.
        popView.findViewById<View>(R.id.ll_cancle)
            .setOnClickListener { popupWindow.dismiss() }

        return popupWindow
    }

    /**
     * Delivers at most one path per pick. maskRes is forwarded to CameraActivity under the
     * "maskRes" key and defaults to -1.
     */
    fun showSinglePicker(
        parent: View,
        mView: ActivityView,
        maskRes: Int = -1, onResult: (String) -> Unit,
    ) {
        buildPopupWindow(mView.activity, onSelect = { which ->
            if (which == "0") {
                val context: Context = mView.activity
                com.branerio.result.RxKtResult.with(context)
                    .start(Intent(context, CameraActivity::class.java), "maskRes" to maskRes)
                    .map {
                        // The extra can be absent, which gives null. The filter drops null and
                        // empty lists, so it[0] cannot fail: ["a.jpg","b.jpg"] yields "a.jpg".
                        it.getStringArrayListExtra("pathList")
                    }
                    .filter {
                        it?.isNotEmpty() == true
                    }
                    .map {
                        it[0]
                    }
                    .subscribe({
                        onResult(it)
                    }, { e -> e.printStackTrace() })
                    .bindLifecycle(mView.activity)
                // Ending both branches with Unit gives the if expression the Unit type the
                // onSelect lambda expects.
                Unit
            } else {
                com.branerio.permission.PermissionRequest.with(
                    mView.activity,
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                ).request(object : com.branerio.permission.PermissionCallback {
                    // The album picker is started only from permit.
                    override fun permit() {
                        RxActivityResult
                            .with(mView.activity)
                            .start(PhotoAlbum(mView.activity)
                                .getStartIntent())
                            .map {
                                PhotoAlbum.parseResult(it)
                            }
                            .filter {
                                it.isNotEmpty()
                            }
                            .observeOn(rx.schedulers.Schedulers.io())
                            .map {
                                Luban.with(mView.activity).get(it[0]).path
                            }
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe({
                                onResult(it)
                            }, { e -> e.printStackTrace() })
                            .bindLifecycle(mView.activity)
                    }
                })
                Unit
            }
        }).showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Delivers a list of paths. maxCount goes to CameraActivity as "maxCount" and to the album
     * picker as its selection limit.
     */
    fun showMultiPicker(
        parent: View,
        mView: ActivityView,
        maxCount: Int = 1,
        onResult: (List<String>) -> Unit,
    ) {
        buildPopupWindow(mView.activity, onSelect = { which ->
            if (which == "0") {
                val context: Context = mView.activity
                com.branerio.result.RxKtResult.with(context)
                    .start(Intent(context, CameraActivity::class.java), "maxCount" to maxCount)
                    .map {
                        it.getStringArrayListExtra("pathList")
                    }
                    .filter { it != null }
                    .subscribe({
                        onResult(it)
                    }, { e -> e.printStackTrace() })
                    .bindLifecycle(mView.activity)
                Unit
            } else {
                com.branerio.permission.PermissionRequest.with(
                    mView.activity,
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                ).request(object : com.branerio.permission.PermissionCallback {
                    override fun permit() {
                        RxActivityResult
                            .with(mView.activity)
                            .start(PhotoAlbum(mView.activity)
                                .setLimitCount(maxCount)
                                .getStartIntent())
                            .map {
                                // The message appears after the album returns and before
                                // compression starts.
                                mView.showMessage("图片压缩中")
                                PhotoAlbum.parseResult(it)
                            }
                            .observeOn(rx.schedulers.Schedulers.io())
                            .map {
                                // Paths are compressed one after another inside a single io step,
                                // and the order is kept: three picks give three compressed paths
                                // in the same order.
                                it.map { Luban.with(mView.activity).get(it).path }
                            }
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .doOnCompleted {
                                mView.dismissProgress()
                            }
                            .doOnError {
                                mView.dismissProgress()
                            }
                            .subscribe({
                                mView.dismissProgress()
                                onResult(it)
                            }, { e -> e.printStackTrace() })
                            .bindLifecycle(mView.activity)
                    }
                })
                Unit
            }
        }).showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }
}
