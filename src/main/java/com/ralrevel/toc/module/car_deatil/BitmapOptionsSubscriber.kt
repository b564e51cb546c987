/*
 * Wraps a blocking read into an RxJava OnSubscribe: it emits the options returned by
 * ImageUtils.readImageBounds for the path once and then completes.
 */
package com.ralrevel.toc.module.car_deatil

import com.privetor.util.ImageUtils

import android.graphics.BitmapFactory
import rx.Observable
import rx.Subscriber

internal class BitmapOptionsSubscriber<T> constructor(private val path: String) : Observable.OnSubscribe<BitmapFactory.Options> {

    override fun call(t1: Subscriber<in BitmapFactory.Options>) {
        try {
            val options = ImageUtils.readImageBounds(path)
            t1.onNext(options)
            t1.onCompleted()
        } catch (e: Exception) {
            t1.onError(e)
        }
    }

}
