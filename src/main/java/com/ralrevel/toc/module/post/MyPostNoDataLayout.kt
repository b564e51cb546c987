/*
 * Builds an empty-state view in code: an image, a message and a button, stacked vertically and
 * centred horizontally inside this layout. initViews runs from the init block, creates the views
 * and fills them with defaults. setEmptyText and setEmptyImage replace the message and the image
 * and return this for chaining. Tapping the button logs an analytics event, sets
 * FindFragment.currentPage to 1 and starts NaviActivity with showFragment set to FindFragment.
 */
package com.ralrevel.toc.module.post

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.component.refresh.interfaces.NoDataLayout
import com.privetor.util.AnalyticsTracker
import com.privetor.util.UiHelper
import com.ralrevel.toc.module.find.FindFragment
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

class MyPostNoDataLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : NoDataLayout(context, attrs, defStyleAttr) {

    private lateinit var mImg: ImageView
    private lateinit var mText: TextView
    private lateinit var mTextGo: TextView

    /**
     * Lets the view be created from code or inflated from XML; both paths delegate to the primary
     * constructor with defStyleAttr 0.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    /**
     * Runs after the super constructor, so the lateinit views exist before setEmptyText or
     * setEmptyImage can be called.
     */
    init {
        initViews(context)
    }

    fun initViews(context: Context) {
        mImg = ImageView(context)
        mText = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 14f
            setTextColor(0xff999999.toInt())
        }
        mTextGo = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(0xFFFFFFFF.toInt())
            setBackgroundResource(R.drawable.button_22dp_orange)
            onClick {
                AnalyticsTracker.reportKeyValueEvent("进入发现车友圈", "来源", "个人中心我的帖子")
                // Set before the activity is started, so the value is already in place when
                // NaviActivity opens.
                FindFragment.currentPage = 1
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, NaviActivity::class.java, arrayOf("showFragment" to "FindFragment"))
            }
        }

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.gravity = Gravity.CENTER_HORIZONTAL
        // The image is a fixed 130 by 130 dp; the message and the button each sit 20 dp below the
        // view above them.
        linearLayout.addView(mImg, LinearLayout.LayoutParams(UiHelper.dpToPx(context, 130f), UiHelper.dpToPx(context, 130f)))
        linearLayout.addView(mText, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { setMargins(0, UiHelper.dpToPx(context, 20f), 0, 0) })
        linearLayout.addView(mTextGo, LinearLayout.LayoutParams(this.context.dip(120), this.context.dip(44)).apply { setMargins(0, UiHelper.dpToPx(context, 20f), 0, 0) })
        var params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // topMargin is in raw pixels, unlike the dp-converted sizes inside the column, so the
        // on-screen offset varies with screen density.
        params.topMargin = 332
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        addView(linearLayout, params)
        // Default empty-state text, image and button label; setEmptyText and setEmptyImage replace
        // the first two.
        mText.text = "您还没有发帖哦~"
        mTextGo.text = "去逛逛"
        mImg.setImageDrawable(resources.getDrawable(R.drawable.topic_img_none))
    }

    /**
     * Only the message changes; the button label stays as set in initViews.
     */
    override fun setEmptyText(str: String): NoDataLayout {
        mText.text = str
        return this
    }

    override fun setEmptyActionText(str: String): NoDataLayout {
        return this
    }

    /**
     * i is a drawable resource id, resolved against this view's resources.
     */
    override fun setEmptyImage(i: Int): NoDataLayout {
        mImg.setImageDrawable(resources.getDrawable(i))
        return this
    }
}
