/*
 * Wraps an activity and hands each intent to RxActivityResult, returning an Observable of the
 * result data; startIntent is the same call.
 */
package com.branerio.result

import android.app.Activity
import android.content.Intent
import rx.Observable

class ActivityResultRequest private constructor(private val activity: Activity) {

    fun start(intent: Intent): Observable<Intent> = RxActivityResult.with(activity).start(intent)

    fun startIntent(intent: Intent): Observable<Intent> = start(intent)

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ActivityResultRequest(activity)
    }
}
