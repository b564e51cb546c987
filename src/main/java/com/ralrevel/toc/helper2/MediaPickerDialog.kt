/*
 * Shows a bottom popup that lets the user take media with the camera or pick it from the album,
 * then reports one file path, or null, through the path callback. Each choice first requests
 * runtime permissions through PermissionRequest. Once they are granted, PickMediaPermit opens the
 * Matisse picker and CameraPermit opens CameraActivity. While the popup is shown, the activity
 * window is dimmed, and it is restored on dismiss. The type argument switches both paths between
 * video-only and photo-plus-video modes.
 */
package com.ralrevel.toc.helper2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.toc.helper.GlideImageLoader
import com.ralrevel.toc.util.LifecycleScopes
import com.branerio.imlib.video.CameraActivity
import com.branerio.imlib.video.listener.MediaCallBack
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.branerio.result.ActivityResultRequest
import org.jetbrains.anko.sdk25.coroutines.onClick
import rx.functions.Action1

object MediaPickerDialog {

    /**
     * Type values are compared by equality. An unknown string gets the video-only picker, but the
     * camera intent gets no media_type extra for it.
     */
    const val onlyVideoType = "only_video"
    const val bothType = "both"

    @JvmStatic
    @JvmOverloads
    fun showMediaPicker(context: Activity?, parent: View, type: String = onlyVideoType, path: (String?) -> Unit) {
        context ?: return

        val contentView = View.inflate(context, R.layout.pop_video_sell_car, null)
        val popup = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        // Set before each dismiss so the dismiss listener can tell a real choice from a cancel.
        // Back, outside touch and the cancel button leave it false, which leads to path(null).
        var hasSelectMedia = false

        val tvVideo = contentView.findViewById<TextView>(R.id.tv_video)
        if (type == bothType) {
            tvVideo.text = "拍照"
        }
        tvVideo.onClick {
            hasSelectMedia = true
            pickFromCamera(context, type, path)
            popup.dismiss()
        }
        contentView.findViewById<View>(R.id.tv_album)
                .onClick {
                    hasSelectMedia = true
                    pickFromAlbum(context, type, path)
                    popup.dismiss()
                }
        contentView.findViewById<View>(com.branerio.imlib.R.id.tv_cancel).onClick {
            popup.dismiss()
        }

        // Runs on every dismissal and restores alpha to 1f, undoing the 0.4f dim applied after
        // showing.
        popup.setOnDismissListener {
            val lp = context.window.attributes
            lp.alpha = 1f
            context.window.attributes = lp
            if (!hasSelectMedia) {
                path(null)
            }
        }

        popup.isOutsideTouchable = true
        popup.animationStyle = R.style.assess_dialog_anim
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        val lp = context.window.attributes
        lp.alpha = 0.4f
        context.window.attributes = lp
    }

    private fun pickFromAlbum(activity: Activity, type: String, callBack: (String?) -> Unit) {
        // The album needs only the storage permissions, while the camera path below also asks for
        // CAMERA and RECORD_AUDIO.
        PermissionRequest.with(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(PickMediaPermit(activity, type, callBack))
    }

    private fun pickFromCamera(activity: Activity, type: String, callBack: (String?) -> Unit) {
        PermissionRequest.with(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(CameraPermit(activity, type, callBack))
    }

    private class PickMediaPermit(private val activity: Activity, private val type: String, private val callBack: (String?) -> Unit) : PermissionCallback {
        override fun permit() {
            // The duration falls back to 20 when videoSell or its duration is null. The camera
            // path multiplies it by 1000, so the fallback becomes 20000.
            val clientInfo = DataLoader.getOnlineInfo()

            var intent = Matisse.from(activity)
                    .choose(MimeType.ofVideo())
                    .imageEngine(GlideImageLoader())
                    .maxVideoDuration((clientInfo.videoSell?.duration
                            ?: 20))
                    .maxSelectable(5)
                    .thumbnailScale(0.85f)
                    .showSingleMediaType(true)
                    .intent()
            // Both mode replaces the video-only intent with one that accepts all MIME types and
            // drops showSingleMediaType.
            if (type == bothType) {
                intent = Matisse.from(activity)
                        .choose(MimeType.ofAll())
                        .imageEngine(GlideImageLoader())
                        .maxVideoDuration((clientInfo.videoSell?.duration
                                ?: 20))
                        .maxSelectable(5)
                        .thumbnailScale(0.85f)
                        .intent()
            }
            val disposable = ActivityResultRequest.with(activity)
                    .startIntent(intent)
                    .subscribe(object : Action1<Any?> {
                        override fun call(o: Any?) {
                            handleResult(o as Intent?)
                        }

                        fun handleResult(data: Intent?) {
                            // Up to five items can be selected, but only the first is passed on. A
                            // null result reports null instead.
                            val receive = Matisse.obtainResult(data)
                            if (receive == null) {
                                callBack(null)
                                return
                            }
                            callBack(receive[0])
                        }
                    }, object : Action1<Throwable> {
                        // Errors are only printed, and callBack is not called in that case.
                        override fun call(throwable: Throwable) {
                            printError(throwable)
                        }

                        fun printError(throwable: Throwable) {
                            throwable.printStackTrace()
                        }
                    })
            // Ties the result subscription to the activity's lifecycle.
            LifecycleScopes.bindToActivity(disposable, activity)
        }
    }

    private class CameraPermit(private val activity: Activity, private val type: String, private val callBack: (String?) -> Unit) : PermissionCallback {
        override fun permit() {

            // When recording is unavailable, a toast is shown and callBack receives null.
            if (DeviceCapabilityChecker.isRecordingAvailable()) {
                val intent = Intent(activity, CameraActivity::class.java)
                // The media_type extra is added only in video-only mode.
                if (type == onlyVideoType) {
                    intent.putExtra("media_type", 258)
                }
                val clientInfo = DataLoader.getOnlineInfo()
                intent.putExtra("media_duration", (clientInfo.videoSell?.duration ?: 20) * 1000) // 拍摄时长
                // mCallBack is a shared static field on CameraActivity. Each handler reports once
                // and then clears the field, so this activity's callback is not kept or reused by
                // a later camera session.
                CameraActivity.mCallBack = object : MediaCallBack {
                    override fun onImageSuccess(path: String) {
                        callBack(path)
                        CameraActivity.mCallBack = null
                    }

                    override fun onClickBack() {
                        callBack(null)
                        CameraActivity.mCallBack = null
                    }

                    override fun onVideoSuccess(videoData: Intent) {
                        // Passes whatever the "video_path" extra holds, which can be null.
                        val videoPath = videoData.getStringExtra("video_path")
                        callBack(videoPath)
                        CameraActivity.mCallBack = null
                    }
                }
                activity.startActivity(intent)
            } else {
                val toast = Toast.makeText(activity, "为了程序正常运行请授权应用相关权限（存储、相机、麦克风）", Toast.LENGTH_SHORT)
                toast.show()
                callBack(null)
            }

        }
    }
}
