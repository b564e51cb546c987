/*
 * When invoked, plays backwards an animation built from an AnimatorSet and its two
 * ObjectAnimators.
 */
package com.ralrevel.toc.module.video

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Build

internal class ReverseAnimatorAction(
    private val set: AnimatorSet,
    private val animator: ObjectAnimator,
    private val animator1: ObjectAnimator
) : Function0<Unit> {
  override fun invoke() {
    // AnimatorSet.reverse exists only from API 26, so older versions reverse the two animators one
    // at a time.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      set.reverse()
    } else {
      animator.reverse()
      animator1.reverse()
    }
  }
}
