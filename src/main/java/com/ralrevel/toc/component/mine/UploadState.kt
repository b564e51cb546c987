/*
 * Groups two integer upload-state constants: 0 for none and 1 for pending.
 */
package com.ralrevel.toc.component.mine

object UploadState {
    const val STATE_NONE = 0
    const val STATE_PENDING = 1

}
