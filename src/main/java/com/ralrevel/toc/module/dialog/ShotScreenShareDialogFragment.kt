/*
 * Shows a cropped, half-scale preview of a screenshot read from the file named by the "img_path"
 * argument, and shares a separate bitmap to one of four social platforms. The bitmap that is
 * shared comes from setBitmap, not from the preview, so it must be set before a share button is
 * tapped. Sharing first asks for storage permissions, then hands the bitmap to ShareUtils and
 * closes the dialog two seconds later. On dismiss the shared bitmap is recycled and the caller's
 * listener is told.
 */
package com.ralrevel.toc.module.dialog

import com.privetor.util.UiHelper

import android.Manifest
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.component.DrawableTextView
import com.privetor.util.ImageUtils
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.tracking.Tracker
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.umeng.socialize.bean.SHARE_MEDIA
import org.jetbrains.anko.sdk25.coroutines.onClick

//预估页截图对话弹窗
class ShotScreenShareDialogFragment : BaseDialogFragment() {
    private var shotBitmap: Bitmap? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * One-shot flag: onResume applies the full-screen layout once and clears it, so later resumes
     * leave the window size alone.
     */
    var fullScreenPending = true // 全屏必须在此设置
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no dialog or window, no view is created; otherwise the window is styled before the
        // layout is inflated.
        dialog?.window?.let { window ->
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.attributes.run {
                dimAmount = 0.6f
                gravity = Gravity.CENTER
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.decorView.elevation = 0f
            }
            return inflater.inflate(R.layout.dialog_shot_screen_share, container, false)
        }
        return null
    }

    fun setBitmap(bitmap: Bitmap?) {
        shotBitmap = bitmap
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = arguments
        val screenBitmap = BitmapFactory.decodeFile(arguments?.getString("img_path"))
        screenBitmap?.let {
            val height: Int = it.height
            val width: Int = it.width
            val modelHeight: Int = arguments?.getInt("shot_height") ?: height
            val statusHeight: Int = UiHelper.getStatusBarHeightFromContext(context)
            // Skips the status-bar rows at the top and keeps modelHeight rows, clamped to the
            // bitmap's bottom. With height 2000 and status 60, shot_height 1800 keeps 1800 rows,
            // while shot_height 1960 gives 2020 > 2000 and keeps 1940.
            val shotModuleBitmap: Bitmap = Bitmap.createBitmap(it, 0, statusHeight, width, if (statusHeight + modelHeight > height) height - statusHeight else modelHeight)

            val shotImage: ImageView = requireView().findViewById(R.id.iv_shot_img)
            val layoutParams: ViewGroup.LayoutParams = shotImage.layoutParams
            // The view height is the source height minus a fixed 452 px, and the width keeps the
            // full source's aspect ratio. For 1080x2000 this gives height 1548 and width
            // 1548*1080/2000 = 835 after integer division.
            layoutParams.height = height - 372 - 80
            layoutParams.width = layoutParams.height * width / height
            shotImage.layoutParams = layoutParams

            val scaledBitmap = ImageUtils.scale(shotModuleBitmap, 0.5f)
            shotImage.setImageBitmap(scaledBitmap)
        }
        //关闭
        requireView().findViewById<TextView>(R.id.tv_close).onClick {
            dismiss()
        }
        // Each platform button shares shotBitmap from setBitmap, which may be null, not the
        // decoded preview.
        requireView().findViewById<DrawableTextView>(R.id.dt_qq).onClick {
            shareScreenshot(shotBitmap, SHARE_MEDIA.QQ)
        }
        requireView().findViewById<DrawableTextView>(R.id.dt_qq_zone).onClick {
            shareScreenshot(shotBitmap, SHARE_MEDIA.QZONE)
        }
        requireView().findViewById<DrawableTextView>(R.id.dt_weixin).onClick {
            shareScreenshot(shotBitmap, SHARE_MEDIA.WEIXIN)
        }
        requireView().findViewById<DrawableTextView>(R.id.dt_weixin_friend).onClick {
            shareScreenshot(shotBitmap, SHARE_MEDIA.WEIXIN_CIRCLE)
        }
    }


    private fun shareScreenshot(bitmap: Bitmap?, media: SHARE_MEDIA?) {

        // After the base handling, each share result also logs a tracking event with the
        // screenshot source.
        val shareListener: ShareUtils.ShareListener = object : ShareUtils.ShareListener(activity) {
            override fun onResult(platform: SHARE_MEDIA?) {
                super.onResult(platform)
                Tracker().putParam("来源", "估值截屏").onEvent("截屏分享平台总数据")
            }
        }
        PermissionRequest.with(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : PermissionCallback {
                    // The share and the delayed dismiss run only in permit.
                    override fun permit() {
                        ShareUtils.shareBitmapTo(activity, bitmap, media, shareListener)
                        // The dismiss is posted on the share layout, so it runs two seconds after
                        // the share call returns.
                        requireView().findViewById<LinearLayout>(R.id.ll_share_pop).postDelayed({
                            dismiss()
                        }, 2000)
                    }
                })

    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    /**
     * Recycles the shared bitmap and nulls the field before the listener and the base class run,
     * so it is never recycled twice.
     */
    override fun onDismiss(dialog: DialogInterface) {
        shotBitmap?.let {
            if (!it.isRecycled) {
                shotBitmap?.recycle()
                shotBitmap = null
            }
        }
        dismissListener?.onDismiss(dialog)
        super.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        if (fullScreenPending) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            fullScreenPending = false
        }
    }
}
