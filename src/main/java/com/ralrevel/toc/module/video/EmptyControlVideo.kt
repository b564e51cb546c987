/*
 * A GSY video player with its own layout, where every touch goes through a GestureDetector instead
 * of the base player's handling. A single tap toggles playback unless showLove is set, and a
 * mostly horizontal swipe to the right notifies a RightFillListener. The thumbnail image can be
 * shown by the base player but not hidden by it. It is hidden here only once the surface is ready
 * or updated. Callers can load the thumbnail from a URL and size it to the screen from the
 * bitmap's dimensions.
 */
package com.ralrevel.toc.module.video

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.ImageView
import com.privetor.activity.R
import com.ralrevel.toc.util.loadImageWithListener
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class EmptyControlVideo : StandardGSYVideoPlayer {

    var showLove = false
    private var rightFillListener: RightFillListener? = null
    /**
     * Created while the object is being constructed, using the base player's mContext.
     */
    private val gestureDetector = GestureDetector(mContext, GestureListener())

    /**
     * A null fullFlag throws a NullPointerException here.
     */
    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag!!)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * The base logic runs first, and then all three flags are cleared, so dragging never seeks,
     * changes volume or changes brightness.
     */
    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY)
        mChangePosition = false
        mChangeVolume = false
        mBrightness = false
    }

    /**
     * Every event is consumed, so only the gesture listener below reacts to touches.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        gestureDetector.onTouchEvent(event)
        return true
    }

    fun startClick() {
        clickStartIcon()
    }

    fun setRightFillListener(listener: RightFillListener) {
        rightFillListener = listener
    }

    override fun getLayoutId() = R.layout.empty_control_video

    override fun updateStartImage() {
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            when (mCurrentState) {
                // Playing and error states clear the icon with resource 0. Every other state shows
                // the play icon.
                CURRENT_STATE_PLAYING -> imageView.setImageResource(0)
                CURRENT_STATE_ERROR -> imageView.setImageResource(0)
                else -> imageView.setImageResource(R.drawable.icon_video_play)
            }
        }
    }

    fun loadThumbnail(url: String?, success: () -> Unit) {
        val thumbnail = findViewById<ImageView>(R.id.thumbImage)
        thumbnail.loadImageWithListener(url, success)
    }

    /**
     * A portrait bitmap fills the whole screen. Otherwise the width is the screen width and the
     * height keeps the ratio. For example, a 1920x1080 bitmap on a 1080-pixel-wide screen gives a
     * ratio of 0.5625 and a height of 607. A square bitmap takes the else branch and becomes
     * screen-width square.
     */
    fun adjustThumbSize(bitmapWidth: Float, bitmapHeight: Float) {
        val ratio: Float = bitmapHeight / bitmapWidth
        val windowWidth = resources.displayMetrics.widthPixels
        val windowHeight = resources.displayMetrics.heightPixels

        val thumbnail = findViewById<ImageView>(R.id.thumbImage)
        val layoutParams = thumbnail.layoutParams
        if (bitmapHeight > bitmapWidth) {  // 照片是竖的
            layoutParams.height = windowHeight
            layoutParams.width = windowWidth
        } else {
            layoutParams.width = windowWidth
            layoutParams.height = (windowWidth * ratio).toInt()
        }

        // Setting the params again makes the view lay out with the new size.
        findViewById<ImageView>(R.id.thumbImage).layoutParams = layoutParams
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        mThumbImageViewLayout?.apply {
            if (visibility == View.VISIBLE) {
                visibility = View.INVISIBLE
            }
        }

    }

    override fun setViewShowState(view: View?, visibility: Int) {
        // Blocks every request to hide the thumbnail layout while still letting it be shown.
        if (view === mThumbImageViewLayout && visibility != View.VISIBLE) {
            return
        } else {
            super.setViewShowState(view, visibility)
        }
    }

    override fun onSurfaceAvailable(surface: Surface) {
        super.onSurfaceAvailable(surface)

        // With the TEXTURE render type, the thumbnail stays visible here and is hidden only in
        // onSurfaceUpdated.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            mThumbImageViewLayout?.apply {
                if (visibility == View.VISIBLE) {
                    visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun changeUiToNormal() {
        super.changeUiToNormal()
        // In the normal state the start button is hidden after the base class updates the UI.
        setViewShowState(mStartButton, View.INVISIBLE)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(event: MotionEvent) = true

        /**
         * This fires only after a double tap has been ruled out. A double tap is consumed by
         * onDoubleTap and does nothing.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (showLove) return true
            clickStartIcon()
            return true
        }

        override fun onDoubleTap(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Requires more than 150 px to the right with under 30 px of vertical drift. Because
            // onScroll repeats during a drag, the listener can be called more than once in one
            // swipe.
            if (e2.x - e1.x > 150 && Math.abs(e2.y - e1.y) < 30) {
                rightFillListener?.onRightFill()
            }
            return false
        }

    }

    interface RightFillListener {
        fun onRightFill()
    }
}
