/*
 * Shows a picture that can be dragged with one finger and pinch-zoomed, and cuts out the part
 * lying under the crop frame. All moves and zooms go into one private matrix, imageMatrix2, which
 * is assigned to imageMatrix after each change; shadeBitmap inverts that same matrix to map the
 * frame back onto the picture. setImageBitmap first fits the picture to the view, so gestures
 * start from that fitted state.
 */
package com.ralrevel.toc.component.mine

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * 头像裁剪用的图片：可拖动、双指缩放；shadeBitmap 是取景框（见 ShadeView）里的那一块
 */
class ZoomImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Holds the accumulated fit, pan and zoom; every change goes here first and is then assigned
     * to imageMatrix.
     */
    private val imageMatrix2 = Matrix()
    /**
     * Last touch position of the dragging finger; each move translates by the difference from it.
     */
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Zooms around the pinch focus point, so the point between the fingers stays in place.
            imageMatrix2.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            imageMatrix = imageMatrix2
            return true
        }
    })

    init {
        // MATRIX scale type makes the view draw the picture with imageMatrix, which all gestures
        // rely on.
        scaleType = ScaleType.MATRIX
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // Posted because the view may not be measured yet when the bitmap is set; centerImage
        // still returns early while width or height is 0.
        post { centerImage() }
    }

    /** Fits the picture into the view, centred. */
    private fun centerImage() {
        val d = drawable ?: return
        if (width == 0 || height == 0) return
        // Example: a 1000×800 view and a 2000×1000 picture give scale min(0.5, 0.8) = 0.5, a
        // 1000×500 result and a translation of (0, 150).
        val scale = Math.min(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        // setScale replaces any earlier pan and zoom rather than adding to them.
        imageMatrix2.setScale(scale, scale)
        imageMatrix2.postTranslate((width - d.intrinsicWidth * scale) / 2, (height - d.intrinsicHeight * scale) / 2)
        imageMatrix = imageMatrix2
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The scale detector sees every event first; while it reports a pinch, single-finger
        // dragging is skipped.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                imageMatrix2.postTranslate(event.x - lastX, event.y - lastY)
                imageMatrix = imageMatrix2
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // When the first pointer lifts, the second stays down, and its position becomes
                // the drag reference so the next move does not jump.
                val keep = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(keep)
                lastY = event.getY(keep)
            }
        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true
    }

    /**
     * The part of the picture under the crop frame, or null without a picture or frame.
     */
    val shadeBitmap: Bitmap?
        get() {
            val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return null
            // The frame is computed from this view's size.
            val frame = ShadeView.frameRect(width, height) ?: return null
            val inverse = Matrix()
            // A matrix that cannot be inverted, for example after a zoom down to 0, gives no
            // result.
            if (!imageMatrix2.invert(inverse)) return null
            val src = RectF(frame)
            inverse.mapRect(src)
            // Clamping keeps the rectangle inside the bitmap, and right and bottom at least one
            // past left and top, so createBitmap always gets a size of at least 1×1.
            val left = src.left.toInt().coerceIn(0, bitmap.width - 1)
            val top = src.top.toInt().coerceIn(0, bitmap.height - 1)
            val right = src.right.toInt().coerceIn(left + 1, bitmap.width)
            val bottom = src.bottom.toInt().coerceIn(top + 1, bitmap.height)
            return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
        }
}
