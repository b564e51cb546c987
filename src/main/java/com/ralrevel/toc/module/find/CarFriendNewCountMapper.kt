/*
 * Rx mapper that reads an intent's "newCount" serializable extra and casts it to a pair of
 * nullable strings.
 */
package com.ralrevel.toc.module.find

import android.content.Intent

import rx.functions.Func1

internal object CarFriendNewCountMapper : Func1<Intent, Pair<String?, String?>?> {
    override fun call(intent: Intent): Pair<String?, String?> {
        return intent.getSerializableExtra("newCount") as Pair<String?, String?>
    }
}
