/*
 * Builds, in code, the empty-state view shown by a refresh component's NoDataLayout: an image
 * above a centred grey message, with a default text and drawable. The init block calls initView
 * during construction, so every constructor path ends with both views created and attached. The
 * overridden setters then swap the message or image and return the same layout for chaining.
 */
package com.ralrevel.toc.module.newEnergy

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.component.refresh.interfaces.NoDataLayout

import org.jetbrains.anko.dip

class ConditionSelectCarNoDataLayout(context: Context, attrs: AttributeSet?, defStyle: Int) : NoDataLayout(context, attrs, defStyle) {
    /**
     * Assigned only in initView, which runs from the init block, so the setters can rely on both
     * views existing after construction.
     */
    private lateinit var mImg: ImageView
    private lateinit var mText: TextView

    // The attribute set is passed on to the primary constructor with the default style
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    /**
     * Each call creates new views, adds another column to this layout and rebinds mImg and mText
     * to the new pair.
     */
    fun initView(context: Context) {
        mImg = ImageView(context)
        mText = TextView(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL  //设置居中
            textSize = 14f   //字体大小，最后是要用sp的也就是TypedValue.COMPLEX_UNIT_SP
            setTextColor(0xFF999999.toInt())
        }

        val linearLayout = LinearLayout(context).apply {
            this.orientation = LinearLayout.VERTICAL  //垂直布局
            this.gravity = Gravity.CENTER_HORIZONTAL  //里面的元素水平居中
        }

        // The image spans the column's width at a fixed 80dp height, and the message sits 20dp
        // below it.
        val imgParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.context.dip(80))
        linearLayout.addView(mImg, imgParams)

        val textParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textParams.setMargins(0, this.context.dip(20), 0, 0)
        linearLayout.addView(mText, textParams)

        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Unlike the dip-converted sizes above, 332 is raw pixels, so the column's on-screen
        // offset changes with screen density.
        layoutParams.topMargin = 332
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        addView(linearLayout, layoutParams)
        // The default message and image stay until setEmptyText or setEmptyImage replaces them.
        mText.text = "非常抱歉，没有找到你想要的车"
        mImg.setImageDrawable(resources.getDrawable(R.drawable.car_image))

    }

    /**
     * Only the message changes; the image is untouched.
     */
    override fun setEmptyText(str: String): NoDataLayout {
        mText.text = str
        return this
    }

    /**
     * Accepts and ignores the string, because this layout builds no action view.
     */
    override fun setEmptyActionText(str: String): NoDataLayout {
        return this
    }

    override fun setEmptyImage(resId: Int): NoDataLayout {
        mImg.setImageDrawable(resources.getDrawable(resId))
        return this
    }

    /**
     * The secondary constructor delegates to the primary one, so this block runs for every way the
     * layout is created.
     */
    init {
        initView(context)
    }
}
