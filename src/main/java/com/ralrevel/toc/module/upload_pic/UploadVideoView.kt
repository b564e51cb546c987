/*
 * Overlay for a video thumbnail that shows a play icon, an error icon or a horizontal progress
 * bar, with a delete icon always in the top-end corner. Children are added in the order delete,
 * error, play, progress, so later ones draw above earlier ones where they overlap. Each show
 * method makes one of the three centred indicators visible and hides the other two. hideAll and
 * resetState hide all three and leave the delete icon and the translucent background untouched.
 */
package com.ralrevel.toc.module.upload_pic

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import rx.functions.Action1
import com.jakewharton.rxbinding.view.RxView
import com.privetor.activity.R
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import org.jetbrains.anko.dip
import java.util.concurrent.TimeUnit

class UploadVideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val deleteIcon = ImageView(context)
    private val errorIcon = ImageView(context)
    private val playIcon = ImageView(context)
    /**
     * Horizontal style, so progress fills from 0 to 100, the ProgressBar default maximum, which
     * matches the percent values passed to showProgress.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {


        deleteIcon.setImageResource(R.drawable.icon_video_delete)
        var flp = FrameLayout.LayoutParams(context.dip(24), context.dip(24))
        flp.gravity = Gravity.END
        addView(deleteIcon, flp)

        errorIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
        errorIcon.setImageResource(R.drawable.icon_video_error)
        flp = FrameLayout.LayoutParams(context.dip(20), context.dip(20))
        flp.gravity = Gravity.CENTER
        addView(errorIcon, flp)

        playIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
        playIcon.setImageResource(R.drawable.icon_video_sell_car_start)
        flp = FrameLayout.LayoutParams(context.dip(32), context.dip(32))
        flp.gravity = Gravity.CENTER
        addView(playIcon, flp)

        flp = FrameLayout.LayoutParams(context.dip(50), context.dip(6))
        flp.gravity = Gravity.CENTER
        addView(progressBar, flp)
        progressBar.progressDrawable = resources.getDrawable(R.drawable.progress_video_bg)

        // Starts with no indicator visible; the delete icon is never hidden by this class.
        resetState()
        this.setBackgroundColor(Color.parseColor("#33000000"))
    }


    fun showPlay() {
        errorIcon.hide()
        progressBar.hide()
        playIcon.show()
    }

    fun showError() {
        progressBar.hide()
        playIcon.hide()
        errorIcon.show()
    }

    fun hideAll() {
        errorIcon.hide()
        progressBar.hide()
        playIcon.hide()
    }

    fun showProgress(progress: Int) {
        progressBar.show()
        errorIcon.hide()
        playIcon.hide()
        // ProgressBar clamps values outside its range, so an out-of-range percent shows as empty
        // or full.
        progressBar.progress = progress
    }

    fun resetState() {
        errorIcon.hide()
        progressBar.hide()
        playIcon.hide()
    }

    fun setDeleteListener(listener: () -> Unit) {
        // throttleFirst passes only the first click in each one-second window, so a double tap
        // deletes once; stream errors go to VideoErrorLogger, which prints the stack trace.
        RxView.clicks(deleteIcon).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(VideoDeleteAction(listener), VideoErrorLogger.instance)
    }

    /**
     * Adapts a no-argument listener to Action1<Void>. The Void argument is ignored.
     */
    private class VideoDeleteAction(val listener: () -> Unit) : Action1<Void> {
        override fun call(v: Void?) {
            listener()
        }
    }

    /**
     * Holds no state, so one shared instance serves every subscription.
     */
    private class VideoErrorLogger private constructor() : Action1<Throwable> {
        override fun call(t: Throwable) {
            t.printStackTrace()
        }

        companion object {
            val instance = VideoErrorLogger()
        }
    }


}
