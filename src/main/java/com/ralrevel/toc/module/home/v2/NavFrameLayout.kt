/*
 * A FrameLayout that fits system windows, makes the activity's status bar transparent and paints
 * its own status-bar background into the top inset. The inset is added to the real top padding,
 * but getPaddingTop and setPadding hide it, so padding set by callers is kept in
 * originalPaddingTop. Each new status-bar drawable cross-fades from the previous one through a
 * TransitionDrawable over 300 ms. The fade starts only after insets have been applied. On Lollipop
 * and later the inset comes from the window-insets listener; on KitKat it comes from the status
 * bar height at construction.
 */
package com.ralrevel.toc.module.home.v2

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.privetor.util.UiHelper
import com.ralrevel.toc.util.getActivity

class NavFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val transitionDuration = 300

    /**
     * It has two layers, and the last layer is the current drawable.
     */
    private var statusBarTransition: TransitionDrawable? = null
    private var insetTop = 0
    private var originalPaddingTop = 0
    /**
     * Until the first inset arrives, setStatusBarDrawable only builds the transition; the first
     * setChildInsets call starts it.
     */
    private var childInsetsApplied = false
    private var statusBarDrawable: Drawable? = null

    init {
        fitsSystemWindows = true

        UiHelper.setStatusBarTransparent(getActivity())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOnApplyWindowInsetsListener { v: View, insets: WindowInsets ->
                (v as NavFrameLayout).setChildInsets(insets.systemWindowInsetTop)
                // Consumes the insets, so child views do not pad for the status bar again.
                insets.consumeSystemWindowInsets()
            }
            val array = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimaryDark))
            try {
                statusBarDrawable = array.getDrawable(0)
                setStatusBarDrawable(statusBarDrawable)
            } finally {
                array.recycle()
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Shim to get pre-Lollipop devices to use colorPrimaryDark for the status bar
            // scrim
            val primaryDark = resources.getIdentifier("colorPrimaryDark", "color", context.packageName)
            // Falls back to white when the app has no colorPrimaryDark color resource.
            var color = Color.WHITE
            try {
                color = ContextCompat.getColor(context, primaryDark)
            } catch (ignored: Resources.NotFoundException) {
            }
            statusBarDrawable = ColorDrawable(color)
            setStatusBarDrawable(statusBarDrawable)
            setChildInsets(UiHelper.getStatusBarHeightFromContext(context))
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private fun setChildInsets(insets: Int) {
        insetTop = insets
        // Only the first call starts the transition; later calls just update the padding.
        val showStatusBar = !childInsetsApplied
        childInsetsApplied = true
        setWillNotDraw(false)
        // Calls super directly because the override would overwrite originalPaddingTop: with an
        // original 8 and an inset of 24, the real padding becomes 32.
        super.setPadding(paddingLeft, originalPaddingTop + insetTop, paddingRight, paddingBottom)
        if (showStatusBar) {
            statusBarTransition?.startTransition(transitionDuration)
        }
    }

    override fun getPaddingTop(): Int {
        // Gives callers their own value: a real padding of 32 with an inset of 24 reports 8.
        return super.getPaddingTop() - insetTop
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        originalPaddingTop = top
        super.setPadding(left, top + insetTop, right, bottom)
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        // Paints only a band the width of the view and insetTop high, and nothing while the inset
        // is zero.
        statusBarTransition?.takeIf { insetTop > 0 }?.apply {
            setBounds(0, 0, width, insetTop)
            draw(c)
        }
    }

    fun setStatusBarColor(color: Int) {
        setStatusBarDrawable(ColorDrawable(color))
    }

    fun setStatusBarDrawable(statusBarDrawable: Drawable?) {
        statusBarDrawable?.apply {
            var crossfadeDrawable: TransitionDrawable?
            crossfadeDrawable = if (statusBarTransition != null) {
                val old = statusBarTransition!!.getDrawable(statusBarTransition!!.numberOfLayers - 1)
                // Setting the same drawable that is already showing changes nothing.
                if (old == statusBarDrawable) {
                    return
                }
                // Detaches the old transition so it stops redrawing this view before it is
                // replaced.
                statusBarTransition!!.callback = null
                unscheduleDrawable(statusBarTransition)
                statusBarTransition!!.resetTransition()
                TransitionDrawable(arrayOf(old, statusBarDrawable))
            } else {
                // The first time, both layers are the same drawable, so the fade shows no visible
                // change.
                TransitionDrawable(arrayOf(statusBarDrawable, statusBarDrawable))
            }
            statusBarTransition = crossfadeDrawable
            statusBarTransition!!.callback = this@NavFrameLayout
            if (childInsetsApplied) {
                statusBarTransition!!.startTransition(transitionDuration)
            }

        }
    }

    /**
     * Needed so the transition's redraws and scheduled frames are accepted for this view.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return who == statusBarTransition || super.verifyDrawable(who)
    }

    /**
     * Brings back the drawable from construction; after setStatusBarColor this fades back, and
     * otherwise it returns early because that drawable is already showing.
     */
    fun reapplyStatusBarDrawable() {
        setStatusBarDrawable(statusBarDrawable)
    }

}
