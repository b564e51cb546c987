package com.ralrevel.toc.component.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.privetor.activity.R

/**
 * With empty text it draws a centered placeholder bar in backgroundColor and hides the compound
 * drawables. With text it shows the drawables at a fixed drawableWidth by drawableHeight.
 */
class NormalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    //样式配置数据
    private val backgroundColor: Int
    private val maxWidth: Int
    private val maxHeight: Int
    private val drawableHeight: Int
    private val drawableWidth: Int

    //一些工具类
    private var initialized = false
    private val paint: Paint
    private val bounds: Rect

    private var leftDrawable: Drawable? = null
    private var topDrawable: Drawable? = null
    private var rightDrawable: Drawable? = null
    private var bottomDrawable: Drawable? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.NormalTextView)
        backgroundColor = array.getColor(2, Color.GRAY)
        maxWidth = array.getDimensionPixelSize(4, -1)
        maxHeight = array.getDimensionPixelSize(3, -1)
        drawableHeight = array.getDimensionPixelSize(0, 0)
        drawableWidth = array.getDimensionPixelSize(1, 0)

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = backgroundColor
        bounds = Rect()

        array.recycle()
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var parentWidthMeasureSpec = widthMeasureSpec
        val text = text
        // Empty text under an AT_MOST width would measure narrow, so the width is forced to
        // exactly maxWidth to give the placeholder room.
        if ((text.isNullOrEmpty()) && View.MeasureSpec.getMode(parentWidthMeasureSpec) == View.MeasureSpec.AT_MOST) {
            parentWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY)
            setMeasuredDimension(parentWidthMeasureSpec, heightMeasureSpec)
        }
        super.onMeasure(parentWidthMeasureSpec, heightMeasureSpec)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val localDrawable = compoundDrawables
        // TextView may call setCompoundDrawables during its own construction, before the size
        // fields exist. The flag defers sizing until inflation ends, then the current drawables
        // are reapplied. Views built in code never set it.
        initialized = true
        setCompoundDrawables(localDrawable[0], localDrawable[1], localDrawable[2], localDrawable[3])
    }

    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        leftDrawable = left
        topDrawable = top
        rightDrawable = right
        bottomDrawable = bottom

        if (initialized) {
            val text = text
            // The fields above still hold the drawables, so onTextChanged can restore them once
            // text appears.
            if (text.isNullOrEmpty()) {
                super.setCompoundDrawables(null, null, null, null)
                return
            }

            val bounds = Rect(
                0, 0,
                drawableWidth, drawableHeight
            )
            left?.setBounds(bounds)
            top?.setBounds(bounds)
            right?.setBounds(bounds)
            bottom?.setBounds(bounds)
        }

        super.setCompoundDrawables(left, top, right, bottom)
    }

    override fun onDraw(canvas: Canvas?) {
        val text = text
        if (text.isNullOrEmpty()) {
            // maxWidth and maxHeight of -1 mean no cap, otherwise the bar is clamped to them.
            val width = if (maxWidth == -1) measuredWidth else (if (measuredWidth > maxWidth)
                maxWidth
            else {
                measuredWidth
            })
            val height = if (maxHeight == -1) measuredHeight else (if (measuredHeight > maxHeight)
                maxHeight
            else {
                measuredHeight
            })
            // Centers the bar vertically. A measured height of 60 and a bar of 40 give top = 10.
            val top = ((measuredHeight - height) / 2.0f + 0.5).toInt()
            bounds.set(0, top, width, top + height)
            canvas!!.drawRect(bounds, paint)
        }
        super.onDraw(canvas)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // Reapplies the stored drawables so they hide or show as the text turns empty or
        // non-empty.
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
    }
}
