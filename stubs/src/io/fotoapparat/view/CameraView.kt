// Stand-in for Fotoapparat 2 (io.fotoapparat.view.CameraView): the view the camera preview is drawn into, a
// TextureView sized to the preview's aspect ratio and cropped or fitted by the scale type.
package io.fotoapparat.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.widget.FrameLayout
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType

open class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val textureView = TextureView(context)
    private var surfaceTexture: SurfaceTexture? = null
    private var pendingSurfaceCallback: ((SurfaceTexture) -> Unit)? = null
    private var previewResolution: Resolution? = null
    private var scaleType: ScaleType = ScaleType.CenterCrop

    init {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                surfaceTexture = surface
                pendingSurfaceCallback?.invoke(surface)
                pendingSurfaceCallback = null
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                surfaceTexture = null
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
        }
        addView(textureView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    /** Hands the preview surface to [callback] on the main thread, now or once it exists. */
    fun onSurfaceTexture(callback: (SurfaceTexture) -> Unit) {
        post {
            val texture = surfaceTexture
            if (texture != null) callback(texture) else pendingSurfaceCallback = callback
        }
    }

    fun setScaleType(scaleType: ScaleType) {
        this.scaleType = scaleType
        post { requestLayout() }
    }

    /** The preview's size as the camera sends it (landscape); [rotated] when shown turned by a quarter. */
    fun setPreviewResolution(resolution: Resolution, rotated: Boolean) {
        previewResolution = if (rotated) Resolution(resolution.height, resolution.width) else resolution
        post { requestLayout() }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val preview = previewResolution
        val width = right - left
        val height = bottom - top
        if (preview == null || preview.width == 0 || preview.height == 0) {
            super.onLayout(changed, left, top, right, bottom)
            return
        }
        val widthScale = width.toFloat() / preview.width
        val heightScale = height.toFloat() / preview.height
        val scale = if (scaleType == ScaleType.CenterCrop) maxOf(widthScale, heightScale) else minOf(widthScale, heightScale)
        val w = (preview.width * scale).toInt()
        val h = (preview.height * scale).toInt()
        val l = (width - w) / 2
        val t = (height - h) / 2
        textureView.layout(l, t, l + w, t + h)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== textureView) child.layout(0, 0, width, height)
        }
    }
}
