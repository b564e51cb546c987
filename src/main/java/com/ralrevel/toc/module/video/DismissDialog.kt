/*
 * Suspending helper whose only action is to dismiss the bottom sheet dialog passed in.
 */
package com.ralrevel.toc.module.video

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.coroutines.CoroutineScope

internal suspend fun dismissDialog(dialog:BottomSheetDialog,v: CoroutineScope,it: View?){
  dialog.dismiss()
}
