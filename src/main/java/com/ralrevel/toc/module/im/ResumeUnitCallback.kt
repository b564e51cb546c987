/*
 * Adapts a Unit continuation into a no-argument callback that resumes it with null when invoked.
 */
package com.ralrevel.toc.module.im

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResumeUnitCallback(private val continuation: Continuation<Unit?>): Function0<Unit> {
  public override operator fun invoke() {
    continuation.resume(null)
  }
}
