/*
 * Shows a heart image that floats up from the touch point when the user taps twice in quick
 * succession. Taps are handled only when `enabled` is true and a listener has been set. Each heart
 * is a new child `ImageView` run by one `AnimatorSet` of scale, rotation, fade and upward
 * movement, and it is removed when that set ends. `loveCount` tracks how many hearts are
 * animating, so the listener hears `true` when the first appears and `false` when the last one
 * finishes.
 */
package com.ralrevel.toc.module.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.privetor.activity.R
import com.ralrevel.toc.helper2.UserInfoHelper
import java.util.Random

class VideoLoveView : RelativeLayout {
    private var context: Context? = null
    /**
     * Number of hearts whose animation set has not ended yet; it goes up on each spawned heart and
     * down in its end callback.
     */
    private var loveCount = 0
    /**
     * Starts false and becomes true in `init` when the username is non-empty, or through
     * `enableLove`; no shown code sets it back to false.
     */
    private var enabled = false
    private var showLoveListener: ShowLoveListener? = null
    /**
     * The draw uses Random().nextInt(angles.size), so a replacement array needs at least one entry.
     */
    private var angles = floatArrayOf(-35f, -25f, 0f, 25f, 35f)
    /**
     * Slot 0 holds the time of the previous touch event and slot 1 the latest. Both start at zero,
     * so the first event after construction normally fails the 500 ms check.
     */
    private var touchTimes = LongArray(2)

    /**
     * The getter hands out the `angles` array itself, so writing into the returned array changes
     * the tilts that later hearts pick from.
     */
    var num: FloatArray
        get() = angles
        set(num) {
            this.angles = num
        }

    interface ShowLoveListener {
        fun onShowLoveChanged(showLove: Boolean)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Reads the username once, at construction, so a user who logs in later needs `enableLove` to
     * turn hearts on.
     */
    private fun init(context: Context) {
        this.context = context
        if (UserInfoHelper.getUsername().length > 0) {
            enabled = true
        }
    }

    fun enableLove() {
        enabled = true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!enabled) return super.onTouchEvent(event)
        if (showLoveListener == null) return super.onTouchEvent(event)
        // Two touches within 500 ms count as a double tap
        System.arraycopy(touchTimes, 1, touchTimes, 0, touchTimes.size - 1)
        touchTimes[touchTimes.size - 1] = SystemClock.uptimeMillis()
        // For example, with the previous event at 1000 and now at 1300, 1000 < 800 is false, so
        // the tap counts; with the previous event at 700, the event goes to the default handling.
        if (touchTimes[0] < SystemClock.uptimeMillis() - 500) {
            return super.onTouchEvent(event)
        }
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val imageView = ImageView(context)
                    val params = RelativeLayout.LayoutParams(200, 200)
                    // Offsets the 200-px heart from the finger: a touch at (300, 400) gives
                    // margins of 240 left and 250 top.
                    params.leftMargin = (event.x - 60).toInt()
                    params.topMargin = (event.y - 150).toInt()
                    imageView.setImageDrawable(resources.getDrawable(R.drawable.img_video_love))
                    imageView.layoutParams = params
                    addView(imageView)
                    val set = AnimatorSet()
                    // Timeline: from 0 to 100 ms the heart shrinks from 2 to 0.9 and fades in,
                    // then grows to 1 between 150 and 200 ms. From 400 ms it rises 600 px over 800
                    // ms, fades out by 700 ms and grows to 3 by 1100 ms. The rotation has zero
                    // duration, so the random tilt applies at once.
                    set.play(createPropertyAnimator(imageView, "scaleX", 2f, 0.9f, 100, 0))
                        .with(createPropertyAnimator(imageView, "scaleY", 2f, 0.9f, 100, 0))
                        .with(createRotationAnimator(imageView, 0, 0, angles[Random().nextInt(angles.size)]))
                        .with(createAlphaAnimator(imageView, 0f, 1f, 100, 0))
                        .with(createPropertyAnimator(imageView, "scaleX", 0.9f, 1f, 50, 150))
                        .with(createPropertyAnimator(imageView, "scaleY", 0.9f, 1f, 50, 150))
                        .with(createTranslationYAnimator(imageView, 0f, -600f, 800, 400))
                        .with(createAlphaAnimator(imageView, 1f, 0f, 300, 400))
                        .with(createPropertyAnimator(imageView, "scaleX", 1f, 3f, 700, 400))
                        .with(createPropertyAnimator(imageView, "scaleY", 1f, 3f, 700, 400))
                    set.start()
                    // Only the heart that starts while none are running reports `true`.
                    if (loveCount == 0) {
                        if (showLoveListener != null) {
                            showLoveListener!!.onShowLoveChanged(true)
                        }
                    }
                    loveCount++
                    Log.e("love", "start" + loveCount)

                    set.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            // Decrements before checking, so `false` is sent only when the last
                            // running heart ends.
                            --loveCount
                            if (loveCount == 0) {
                                if (showLoveListener != null) {
                                    showLoveListener!!.onShowLoveChanged(false)
                                }
                            }
                            removeView(imageView)
                            Log.e("love", "end$loveCount")
                        }
                    })

                    // Consuming the down event keeps the rest of this gesture coming to this view.
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    fun setShowLoveListener(showLoveListener: ShowLoveListener) {
        this.showLoveListener = showLoveListener
    }

    fun createPropertyAnimator(
        target: View,
        propertyName: String,
        startValue: Float,
        endValue: Float,
        duration: Long,
        startDelay: Long
    ): ObjectAnimator {
        // Builds an animator for a named float property: for example, "scaleX" animates through
        // the view's scaleX setter, linearly.
        val animator = ObjectAnimator.ofFloat(target, propertyName, startValue, endValue)
        animator.interpolator = LinearInterpolator()
        animator.startDelay = startDelay
        animator.duration = duration
        return animator
    }

    fun createTranslationXAnimator(
        target: View,
        startValue: Float,
        endValue: Float,
        duration: Long,
        startDelay: Long
    ): ObjectAnimator {
        return createPropertyAnimator(target, "translationX", startValue, endValue, duration, startDelay)
    }

    fun createTranslationYAnimator(
        target: View,
        startValue: Float,
        endValue: Float,
        duration: Long,
        startDelay: Long
    ): ObjectAnimator {
        return createPropertyAnimator(target, "translationY", startValue, endValue, duration, startDelay)
    }

    fun createAlphaAnimator(
        target: View,
        startValue: Float,
        endValue: Float,
        duration: Long,
        startDelay: Long
    ): ObjectAnimator {
        return createPropertyAnimator(target, "alpha", startValue, endValue, duration, startDelay)
    }

    /**
     * Passes the vararg values as keyframes; with a single value, `ObjectAnimator` reads the
     * current rotation as the start.
     */
    fun createRotationAnimator(
        target: View,
        duration: Long,
        startDelay: Long,
        vararg angle: Float
    ): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(target, "rotation", *angle)
        animator.duration = duration
        animator.startDelay = startDelay
        // The identity function makes progress proportional to time, the same as a linear
        // interpolator.
        animator.interpolator = TimeInterpolator { it }
        return animator
    }
}
