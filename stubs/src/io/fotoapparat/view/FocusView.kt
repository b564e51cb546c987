// Stand-in for Fotoapparat 2 (io.fotoapparat.view.FocusView): a layer over the preview that, on a tap, asks for
// focus there and marks the spot with a ring for a moment.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

open class FocusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = 0xFFFFFFFF.toInt()
    }
    private var focusX = -1f
    private var focusY = -1f
    private var focalPointListener: ((x: Float, y: Float) -> Unit)? = null

    init {
        setWillNotDraw(false)
    }

    /** Receives taps as fractions (0..1) of the view's width and height. */
    fun setFocalPointListener(listener: (x: Float, y: Float) -> Unit) {
        focalPointListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = focalPointListener ?: return super.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP && width > 0 && height > 0) {
            focusX = event.x
            focusY = event.y
            listener(event.x / width, event.y / height)
            invalidate()
            postDelayed({
                focusX = -1f
                invalidate()
            }, 800)
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (focusX >= 0) {
            canvas.drawCircle(focusX, focusY, 30 * resources.displayMetrics.density, paint)
        }
    }
}
