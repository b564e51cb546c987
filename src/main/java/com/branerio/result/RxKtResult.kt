package com.branerio.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import rx.Observable
import java.io.Serializable

/**
 * Kotlin entry of the result helper: the pairs become extras of the intent, then the intent is
 * started for its result through [RxActivityResult].
 */
class RxKtResult private constructor(private val context: Context) {

    fun start(intent: Intent, vararg params: Pair<String, Any?>): Observable<Intent> {
        for ((key, value) in params) {
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return RxActivityResult.with(context).start(intent)
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = RxKtResult(context)
    }
}

inline fun <reified T : Activity> Context.startActivityWithResult(vararg params: Pair<String, Any?>): Observable<Intent> =
    RxKtResult.with(this).start(Intent(this, T::class.java), *params)
