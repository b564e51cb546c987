/*
 * Drawable that fills its bounds with a pie of equal wedges, one per color, redrawn when setColors
 * replaces the list.
 */
package com.ralrevel.toc.component

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import org.xmlpull.v1.XmlPullParser

class SegmentedRingDrawable(@ColorInt vararg colors: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var colors: Array<Int> = colors.toTypedArray()

    constructor() : this(0)

    fun setColors(@ColorInt vararg colors: Int) {
        this.colors = colors.toTypedArray()
        // 颜色变化时触发重绘
        invalidateSelf()
    }

    override fun inflate(r: Resources, parser: XmlPullParser, attrs: AttributeSet) {
        super.inflate(r, parser, attrs)
    }

    override fun draw(canvas: Canvas) {
        val count = colors.size
        if (count == 0) return
        // A lone color 0 is fully transparent, so drawing is skipped; a 0 among several colors
        // still gets its wedge.
        if (count == 1) {
            if (colors[0] == 0) return
        }
        val bounds = bounds
        if (bounds.isEmpty) return
        // Three colors give 120 degree sweeps starting at 0, 120 and 240; angle 0 is three o'clock
        // and angles run clockwise.
        val sweepAngle = 360f / count
        var startAngle = 0f

        val oval = RectF(bounds)

        // 绘制彩色扇形路径
        colors.forEach { color ->
            paint.color = color
            // useCenter true closes each arc to the center, making filled wedges; non-square
            // bounds stretch the circle into an ellipse.
            canvas.drawArc(oval, startAngle, sweepAngle, true, paint)
            startAngle += sweepAngle
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
