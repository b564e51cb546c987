/*
 * A vertical LinearLayout for one home-screen module, with a divider drawn between its children
 * and after the last one. When the online setting showHomeA is on, the layout also draws a
 * drawable from its own styled attributes across its top, scaled to its width. In that case it
 * adds a divider before the first child too. The drawable's bounds are set in onSizeChanged and
 * painted in onDraw. Children inflated from XML get ModuleLayoutParams, which add a 12dp
 * horizontal margin unless the child turns it off.
 */
package com.ralrevel.toc.module.home.v2

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.privetor.activity.R
import com.privetor.data.DataLoader

import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin

/**
 * 首页模块布局
 *
 * 线上配置开启时绘制顶部图片并显示首尾分割线
 */

class HomeModuleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Null when the online setting is off, so onSizeChanged and onDraw skip it.
     */
    private var topDrawable: Drawable? = null

    class ModuleLayoutParams : LinearLayout.LayoutParams {
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
            // Index 0 of HomeModuleLayout_Layout defaults to true, so horizontalMargin is set for every child
            // unless its XML sets the attribute to false.
            val arr = context.obtainStyledAttributes(attrs, R.styleable.HomeModuleLayout_Layout)
            if (arr.getBoolean(0, true)) {
                this.horizontalMargin = context.dip(12)
            }
            arr.recycle()
        }

        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    init {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.HomeModuleLayout)

        if (DataLoader.getOnlineInfo().showHomeA()) {
            topDrawable = arr.getDrawable(0)
            showDividers = SHOW_DIVIDER_BEGINNING or SHOW_DIVIDER_MIDDLE or SHOW_DIVIDER_END
        } else {
            topDrawable = null
            showDividers = SHOW_DIVIDER_MIDDLE or SHOW_DIVIDER_END
        }
        arr.recycle()


        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.home_v2_module_divider)
        orientation = VERTICAL

        if (topDrawable != null) {
            // Makes the layout run onDraw so the top drawable is painted.
            setWillNotDraw(false)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        topDrawable?.let {
            // Keeps the drawable's aspect ratio at full width, rounded to the nearest pixel:
            // w=1080 with a 750x300 drawable gives 1080*300/750+0.5 = 432.5, so the bounds are
            // 1080x432.
            val height = w.toFloat() * it.intrinsicHeight / it.intrinsicWidth + .5f
            it.setBounds(0, 0, w, height.toInt())
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // Drawn before super.onDraw, so the dividers and children paint over it.
        topDrawable?.draw(canvas)
        super.onDraw(canvas)
    }

    /**
     * Only children inflated from XML go through here, so only they get the 12dp margin default;
     * the size and copy constructors add no margin.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return ModuleLayoutParams(context, attrs)
    }
}
