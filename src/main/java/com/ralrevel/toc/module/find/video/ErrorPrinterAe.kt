/*
 * An RxJava Action1 that prints the stack trace of each Throwable it receives.
 */
package com.ralrevel.toc.module.find.video

import rx.functions.Action1

internal object ErrorPrinterAe : Action1<Throwable> {
  override fun call(throwable: Throwable) {
    printError(throwable)
  }

  private fun printError(throwable: Throwable) {
    throwable.printStackTrace()
  }

}
