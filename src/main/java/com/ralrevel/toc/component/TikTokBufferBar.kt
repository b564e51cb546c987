/*
 * Draws a looping loading indicator: a line that grows outward from the centre toward both edges
 * while its colour fades from the highlight colour to transparent. A ValueAnimator feeds a 0..1
 * fraction through onAnimationUpdate, and draw maps that fraction to the line's extent and
 * opacity. The animator runs while the view is attached and visible. After each pass
 * onAnimationEnd posts this Runnable with repeatDelay, and run starts the next pass.
 */
package com.ralrevel.toc.component

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.privetor.activity.R
import kotlin.math.min

class TikTokBufferBar(
  context: Context?,
  attrs: AttributeSet?,
  defStyleAttr: Int
) : View(context, attrs, defStyleAttr), Animator.AnimatorListener,
  ValueAnimator.AnimatorUpdateListener, Runnable {

  /**
   * Current animator value in 0..1; 0 draws a gradientWidth-wide segment at the centre and 1
   * reaches both edges.
   */
  private var animationFraction: Float = 0f

  private var strokeWidth: Int = 5
  private var highlightColor: Int = Color.WHITE
  private var baseColor: Int = Color.WHITE and 0x33FFFFFF
  private var gradientWidth: Int = 200
  private val gradientSpan: Int = 10
  private var repeatDelay: Long = 100

  /**
   * Same RGB as highlightColor with zero alpha, so evaluating between the two changes only the
   * opacity.
   */
  private val transparentColor: Int
  private val colorEvaluator: ArgbEvaluator = ArgbEvaluator()
  private val animator: ValueAnimator
  private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

  init {
    animator = ValueAnimator.ofFloat(0f, 1f)
    animator.duration = 500L
    animator.interpolator = LinearInterpolator()
    // The repeat count is left at its default, so each start plays one pass and repetition comes
    // from onAnimationEnd.
    animator.repeatMode = ValueAnimator.RESTART
    animator.addUpdateListener(this)
    animator.addListener(this)

    val a = context?.obtainStyledAttributes(attrs, R.styleable.TikTokBufferBar)
    a?.let {
      this.highlightColor = it.getColor(2, highlightColor)
      this.strokeWidth = it.getDimensionPixelSize(4, strokeWidth)
      this.baseColor = it.getColor(3, baseColor)
      this.animator.duration = it.getInteger(1, 500).toLong()
      this.repeatDelay = it.getInteger(0, 100).toLong()
      it.recycle()
    }

    // Built after the attributes are read so it follows a customised highlight colour.
    transparentColor = Color.argb(
      0,
      Color.red(highlightColor),
      Color.green(highlightColor),
      Color.blue(highlightColor)
    )

    paint.strokeWidth = this.strokeWidth.toFloat()

  }

  constructor(context: Context?) : this(context, null)

  constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

  /**
   * Height is the stroke width capped by the spec size; width takes the spec size whatever its
   * mode.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val hspecSize = MeasureSpec.getSize(heightMeasureSpec)
    val height = min(hspecSize, strokeWidth)
    setMeasuredDimension(
      MeasureSpec.getSize(widthMeasureSpec),
      height
    )
  }

  override fun draw(canvas: Canvas) {
    super.draw(canvas)

    paint.color = colorEvaluator.evaluate(animationFraction, highlightColor, transparentColor) as Int

    val centerXByLength = width.toFloat() / 2
    val lengthToCenter = centerXByLength - gradientWidth / 2f
    // Half-length of the line: width 600 and gradientWidth 200 give lengthToCenter 200, so
    // fraction 0 gives 100 and fraction 1 gives 300, the full half-width.
    val lengthFromCenter = lengthToCenter * animationFraction + gradientWidth / 2f

    val left = centerXByLength - lengthFromCenter

    // The gradient covers only gradientSpan pixels at the outer end, from baseColor to highlight,
    // and CLAMP fills the rest with the highlight colour. With a shader set, the paint colour
    // contributes only its alpha, which is how the fade takes effect.
    var shader = LinearGradient(
      left,
      0f,
      left + gradientSpan,
      0f,
      baseColor,
      highlightColor,
      Shader.TileMode.CLAMP
    )
    paint.shader = shader
    canvas.drawLine(left, 0f, centerXByLength, 0f, paint)

    // Mirror of the left half, fading from highlight to baseColor at the right end.
    val right = centerXByLength + lengthFromCenter
    shader = LinearGradient(
      right - gradientSpan,
      0f,
      right,
      0f,
      highlightColor,
      baseColor,
      Shader.TileMode.CLAMP
    )
    paint.shader = shader
    canvas.drawLine(centerXByLength, 0f, right, 0f, paint)
  }

  override fun run() {
    animator.start()
  }

  override fun onAnimationUpdate(animation: ValueAnimator) {
    animationFraction = animation.animatedValue as Float
    invalidate()
  }

  /**
   * Starts and stops the loop as this view or an ancestor changes visibility.
   */
  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    super.onVisibilityChanged(changedView, visibility)
    if (visibility == View.VISIBLE) {
      animator.start()
    } else {
      animator.cancel()
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    animator.start()
  }

  override fun onDetachedFromWindow() {
    animator.cancel()
    super.onDetachedFromWindow()
  }

  override fun onAnimationRepeat(animation: Animator?) {
  }

  /**
   * Reschedules only while attached and visible; run is posted to the view's handler after
   * repeatDelay milliseconds.
   */
  override fun onAnimationEnd(animation: Animator?) {
    if (isAttachedToWindow && visibility == View.VISIBLE) {
      handler.postDelayed(this, repeatDelay)
    }
  }

  override fun onAnimationCancel(animation: Animator?) {
  }

  override fun onAnimationStart(animation: Animator?) {
  }
}
