/*
 * Empties the given EditText by setting its text to an empty string.
 */
package com.ralrevel.toc.module.executor

import android.view.View
import android.widget.EditText

import kotlinx.coroutines.CoroutineScope

suspend fun clearText(scope: CoroutineScope, v: View?, et: EditText) {
    et.setText("")
}
