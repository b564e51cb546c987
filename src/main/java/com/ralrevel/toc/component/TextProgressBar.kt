/*
 * Draws a horizontal progress bar from one drawable whose right edge is stretched to the progress
 * fraction of the view width, with a left label and a progress label placed inside or just past
 * the bar's end. Progress changes go through updateProgress, which clamps the value and then
 * either invalidates so onDraw recomputes the bar's right edge, or runs a short ValueAnimator that
 * moves that edge itself. While the animator runs, the animating flag stops onDraw from overriding
 * it. onSizeChanged keeps the bar's height matched to the view. SavedState carries the texts and
 * progress values across recreation.
 */
package com.ralrevel.toc.component

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.privetor.activity.R

class TextProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  /**
   * True from an animator's start until it ends or is cancelled; while true, onDraw keeps the
   * animator's right edge and the text setters skip invalidation.
   */
  private var animating: Boolean = false
  private val animationDuration = 100L
  private var maxProgress = 100
  private var drawable: Drawable? = null
  /**
   * Captured at construction so updateProgress can tell whether it runs on the thread that created
   * the view.
   */
  private val ownerThreadId = Thread.currentThread().id
  private var progress = 0
  private var animator: ValueAnimator? = null
  private val textColor: Int
  private val paint: Paint
  private var progressText: CharSequence? = null
  private var leftText: CharSequence? = null
  private val textPadding: Int

  init {
    val a = context.obtainStyledAttributes(
        attrs, R.styleable.TextProgressBar, defStyleAttr, 0
    )

    setProgressDrawable(
        a.getDrawable(5)
    )
    maxProgress = a.getInt(1, maxProgress)
    progress = a.getInt(4, progress)
    textColor = a.getColor(2, Color.BLACK)
    val textSize = a.getDimension(3, 10f)
    progressText =
      a.getText(6)
    leftText = a.getText(0)
    textPadding = a.getDimensionPixelSize(7, 0)
    // The TypedArray must be recycled once read; the paint is built afterwards from the values
    // read here.
    a.recycle()

    paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = textColor
    paint.textSize = textSize
  }

  /**
   * Swaps the bar drawable: it detaches the old one's callback and scheduled frames, makes this
   * view the new one's callback so its invalidations reach the view, and requests layout when the
   * current height is below the drawable's minimum. Passing the current drawable returns early.
   */
  private fun setProgressDrawable(drawable: Drawable?) {
    if (drawable == this.drawable) return

    this.drawable?.let {
      it.callback = null
      unscheduleDrawable(this.drawable)
    }

    this.drawable = drawable
    drawable?.let {
      it.callback = this
      if (height < it.minimumHeight) {
        requestLayout()
      }
    }

    updateDrawableBounds(height)
    animateProgress(false)
  }

  /**
   * With animation false this only invalidates, so onDraw places the right edge; with true it
   * cancels any running animator and animates the edge from its current position to the target
   * over animationDuration. Without a drawable nothing happens.
   */
  private fun animateProgress(animation: Boolean) {
    drawable?.let {
      if (animation) {
        animator?.let { if (it.isRunning) it.cancel() }

        // Target edge rounded to the nearest pixel: width 300, progress 40, max 100 gives 0.5 +
        // 120 = 120.5, truncated to 120.
        val toRight = 0.5 + width * progress * 1f / maxProgress
        val ani = ValueAnimator.ofInt(it.bounds.right, toRight.toInt())
        ani.interpolator = LinearInterpolator()
        ani.duration = animationDuration
        ani.addUpdateListener { update ->
          val bounds = it.copyBounds()
          bounds.right = update.animatedValue as Int
          it.bounds = bounds
        }
        ani.addListener(object : AnimatorListenerAdapter() {
          // Invalidating after the flag clears lets onDraw recompute the edge from progress,
          // picking up changes made during the animation.
          override fun onAnimationEnd(animation: Animator?) {
            animating = false
            invalidate()
          }

          override fun onAnimationCancel(animator: Animator?) {
            animating = false
          }

          override fun onAnimationStart(animator: Animator?) {
            animating = true
          }
        })
        ani.start()
        animator = ani
      } else {
        invalidate()
      }
    }
  }


  /**
   * Asks for the drawable's intrinsic size plus padding; with an AT_MOST height it also grows to
   * fit one line of text from the paint's font metrics. With no drawable both start at zero.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var width = 0
    var height = 0

    val d = drawable
    if (d != null) {
      width = d.intrinsicWidth
      height = d.intrinsicHeight
    }

    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
      val fm = paint.fontMetricsInt
      val fontHeight = fm.bottom - fm.top
      if (height < fontHeight) {
        height = fontHeight
      }
    }

    width += paddingLeft + paddingRight
    height += paddingTop + paddingBottom

    val w = View.resolveSizeAndState(width, widthMeasureSpec, 0)
    val h = View.resolveSizeAndState(height, heightMeasureSpec, 0)
    setMeasuredDimension(w, h)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    updateDrawableBounds(h)
  }

  /**
   * The bar spans the content height with zero width; onDraw or the animator sets the right edge
   * later.
   */
  private fun updateDrawableBounds(h: Int) {
    drawable?.setBounds(0, 0, 0, h - paddingTop - paddingBottom)
  }


  override fun onDraw(canvas: Canvas) {
    // Baseline that centres text vertically, since ascent is negative: height 40, ascent -9,
    // descent 3 gives y = 20 + 3 = 23.
    val y = height / 2f - (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2
    var isEnoughSpace = true
    val d = drawable

    if (d != null) {
      if (!animating) {
        var toRight = 0.5 + width * progress * 1f / maxProgress
        val bounds = d.copyBounds()
        bounds.right = toRight.toInt()
        d.bounds = bounds
      }
      d.draw(canvas)
    }


    val leftW: Float
    // Without a left label there is nothing to draw, so isEnoughSpace is false from the start.
    if (!leftText.isNullOrEmpty()) {
      val text = leftText!!
      leftW = paint.measureText(text, 0, text.length)
    } else {
      isEnoughSpace = false
      leftW = 0f
    }

    if (d != null && !progressText.isNullOrEmpty()) {
      val text = progressText!!
      val centerW = paint.measureText(text, 0, text.length)
      val rightEdge = d.bounds.right.toFloat()
      // Progress text goes after the bar when it does not fit inside it
      val x = if (d.bounds.width()
              < centerW + 2 * textPadding
        ) {
        paint.textAlign = Paint.Align.LEFT
        // With the progress label outside the bar, the left label only needs its own width plus
        // padding on both sides inside the bar.
        if (d.bounds.width() < leftW + 2 * textPadding) {
          isEnoughSpace = false
        }
        rightEdge + textPadding
      } else {
        paint.textAlign = Paint.Align.RIGHT
        // Inside the bar both labels share its width with three paddings: width 100, leftW 30,
        // centerW 40, padding 10 needs 100, which still fits.
        if (d.bounds.width() < leftW + centerW + 3 * textPadding) {
          isEnoughSpace = false
        }
        rightEdge - textPadding
      }
      canvas.drawText(text, 0, text.length, x, y, paint)
    }
    // Without a drawable or progress label only the non-empty check above decides whether the left
    // label is drawn.
    if (isEnoughSpace) {
      val text = leftText!!
      paint.color = textColor
      paint.textAlign = Paint.Align.LEFT
      canvas.drawText(text, 0, text.length, textPadding.toFloat(), y, paint)
    }
  }

  /**
   * Lets the bar drawable's invalidations and scheduled frames be accepted by this view.
   */
  override fun verifyDrawable(who: Drawable): Boolean {
    return who == drawable || super.verifyDrawable(who)
  }


  /**
   * Synchronized with getPorgress so the progress field is read and written under the view's lock.
   * Values are clamped to 0..maxProgress: -5 becomes 0, and 150 with max 100 becomes 100.
   */
  @Synchronized
  fun updateProgress(progress: Int, animation: Boolean = false) {
    this.progress = Math.min(maxProgress, Math.max(progress, 0))
    // Redraw on the thread that created the view, otherwise post to it
    if (ownerThreadId == Thread.currentThread().id) {
      animateProgress(animation)
    } else {
      post { animateProgress(animation) }
    }
  }

  fun setProgress(progress: Int) {
    updateProgress(progress)
  }


  @Synchronized
  fun getPorgress(): Int {
    return progress
  }

  /**
   * Negative values are ignored; the current progress is not re-clamped against the new maximum.
   */
  fun setMaxProgress(maxProgress: Int) {
    if (maxProgress < 0) return
    this.maxProgress = maxProgress
    invalidate()
  }

  fun setProgressText(text: CharSequence?) {
    this.progressText = text
    // During an animation the end-of-animation invalidate redraws the new label.
    if (animating) return
    invalidate()
  }

  fun setLeftText(text: CharSequence?) {
    this.leftText = text
    if (animating) return
    invalidate()
  }


  override fun onSaveInstanceState(): Parcelable? {
    val superState = super.onSaveInstanceState()
    val savedState = SavedState(superState)
    // Null texts are saved as empty strings, so a restored view holds empty rather than null
    // labels.
    savedState.progressText = this.progressText ?: ""
    savedState.leftText = this.leftText ?: ""
    savedState.maxProgress = this.maxProgress
    savedState.progress = this.progress

    return savedState
  }

  /**
   * Texts and maximum are restored first, so updateProgress clamps the restored progress against
   * the restored maximum; the state must be a SavedState.
   */
  override fun onRestoreInstanceState(state: Parcelable?) {
    val ss = state as SavedState
    super.onRestoreInstanceState(ss.superState)
    setLeftText(ss.leftText)
    setProgressText(ss.progressText)
    setMaxProgress(ss.maxProgress)
    updateProgress(ss.progress, false)
  }


  class SavedState : BaseSavedState {
    var progressText: CharSequence = ""
    var leftText: CharSequence = ""
    var progress: Int = 0
    var maxProgress: Int = 0

    /**
     * Reads the fields in the order writeToParcel writes them: progress, maxProgress, leftText,
     * progressText.
     */
    constructor(source: Parcel) : super(source) {
      this.progress = source.readInt()
      this.maxProgress = source.readInt()
      this.leftText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source)
      this.progressText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source)
    }

    constructor(superState: Parcelable?) : super(superState)

    override fun writeToParcel(out: Parcel?, flags: Int) {
      super.writeToParcel(out, flags)
      out?.writeInt(progress)
      out?.writeInt(maxProgress)
      TextUtils.writeToParcel(leftText, out, flags)
      TextUtils.writeToParcel(progressText, out, flags)
    }

    companion object {
      // Recreates SavedState from a Parcel
      @JvmField
      val CREATOR = SavedStateCreator()
    }

    class SavedStateCreator : Parcelable.Creator<SavedState> {
      override fun createFromParcel(source: Parcel): SavedState = SavedState(source)

      override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)

    }
  }
}
