/*
 * Draws a darkened overlay with a clear square crop frame outlined in white, and passes its
 * touches to the ZoomImageView set through setZoomImageView. The frame comes from frameRect, which
 * ZoomImageView also calls to cut out the covered part of the picture, so both views agree on the
 * frame only while they share the same size.
 */
package com.ralrevel.toc.component.mine

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 头像裁剪的遮罩：四周变暗，中间留一个正方形取景框；触摸交给下面的 ZoomImageView
 */
class ShadeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val shadePaint = Paint().apply { color = Color.parseColor("#99000000") }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }
    /**
     * Without a linked image view, onTouchEvent returns false and the touch is not consumed here.
     */
    private var zoomImageView: ZoomImageView? = null

    fun setZoomImageView(view: ZoomImageView) {
        zoomImageView = view
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Before layout, width or height is 0 and nothing is drawn.
        val frame = frameRect(width, height) ?: return
        val path = Path().apply {
            // With EVEN_ODD, the area inside both rectangles is covered twice and counts as
            // outside, so the frame stays clear while the rest is shaded.
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(frame, Path.Direction.CW)
        }
        canvas.drawPath(path, shadePaint)
        canvas.drawRect(frame, framePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return zoomImageView?.dispatchTouchEvent(event) ?: false
    }

    companion object {
        /** The crop frame: a centred square, 4/5 of the shorter side. */
        fun frameRect(width: Int, height: Int): RectF? {
            if (width <= 0 || height <= 0) return null
            // Example: a 1080×1920 view gives side 864, left 108 and top 528, so the frame spans
            // 108..972 horizontally and 528..1392 vertically.
            val side = Math.min(width, height) * 0.8f
            val left = (width - side) / 2
            val top = (height - side) / 2
            return RectF(left, top, left + side, top + side)
        }
    }
}
