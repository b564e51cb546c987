package com.ralrevel.toc.module.find.video

import c.d.c_2

/**
 * Only prints the stack trace of each Throwable passed to call; nothing is rethrown.
 */
internal object ErrorPrinterV : c_2<Throwable> {
  override fun call(throwable: Throwable) {
    printError(throwable)
  }

  private fun printError(throwable: Throwable) {
    throwable.printStackTrace()
  }

}
