/*
 * Overlay for an uploading image that shows a delete icon, a centred error icon and a thin
 * progress bar over a translucent dark background. resetState hides the error icon and progress
 * bar and restores the dark background but never touches the delete icon, so each state method
 * sets the delete icon itself. showDone clears the background and shows it, showFailed shows it
 * with the error icon, hideDeleteIcon hides it, and showProgress hides it while uploading.
 */
package com.ralrevel.toc.module.upload_pic

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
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

class UploadView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val deleteIcon = ImageView(context)
    private val errorIcon = ImageView(context)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        deleteIcon.setImageResource(R.drawable.ic_delete_post_car)
        var flp = FrameLayout.LayoutParams(context.dip(25), context.dip(25))
        flp.gravity = Gravity.END
        addView(deleteIcon, flp)


        errorIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
        errorIcon.setImageResource(R.drawable.img_wrong);
        flp = FrameLayout.LayoutParams(context.dip(27), context.dip(27))
        flp.gravity = Gravity.CENTER
        addView(errorIcon, flp)

        flp = FrameLayout.LayoutParams(context.dip(55), context.dip(4))
        flp.gravity = Gravity.CENTER
        // Added last, so it draws above the error icon.
        addView(progressBar, flp)
        // A colour resource, clipped to the progress level, is used as the progress drawable.
        progressBar.progressDrawable = ClipDrawable(resources.getDrawable(R.color.blue_2a8cff),
                Gravity.START, ClipDrawable.HORIZONTAL)

        resetState()
    }


    fun showDone() {
        resetState()
        // Only the done state removes the dark background; any later resetState brings it back.
        this.setBackgroundColor(resources.getColor(android.R.color.transparent))
        deleteIcon.show()
    }

    fun showFailed() {
        resetState()
        deleteIcon.show()
        errorIcon.show()
    }

    fun hideDeleteIcon() {
        deleteIcon.hide()
        resetState()
    }

    /**
     * Leaves the background as it was, so progress shows over the dark tint set by resetState
     * unless showDone ran before.
     */
    fun showProgress(progress: Int) {
        progressBar.show()
        deleteIcon.hide()
        errorIcon.hide()
        progressBar.progress = progress
    }

    fun resetState() {
        errorIcon.hide()
        progressBar.hide()
        this.setBackgroundColor(Color.parseColor("#4c000000"))
    }

    fun setDeleteListener(listener: () -> Unit) {
        // Only the first click in each one-second window reaches the listener; errors are printed
        // by the shared ErrorLogger.
        RxView.clicks(deleteIcon).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(DeleteAction(listener), ErrorLogger.instance)
    }

    private class DeleteAction(val listener: () -> Unit) : Action1<Void> {
        override fun call(v: Void?) {
            listener()
        }
    }

    private class ErrorLogger private constructor() : Action1<Throwable> {
        override fun call(t: Throwable) {
            t.printStackTrace()
        }

        companion object {
            val instance = ErrorLogger()
        }
    }

}
