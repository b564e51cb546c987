/*
 * Helpers for RxJava 1 observables: work runs on the IO scheduler, results arrive on the main
 * thread, and a loading dialog shows while the stream runs.
 */
package com.ralrevel.toc.util

import com.privetor.component.LoadingDialog
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

fun <T> Observable<T>.applySchedulers(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * The dialog shows on subscribe and is dismissed on the first item, on error or on completion. A
 * null dialog does nothing.
 */
fun <T> Observable<T>.withLoading(loadingDialog: LoadingDialog?): Observable<T> =
        doOnSubscribe(Action0 {
            loadingDialog?.show()
        }).doOnError(Action1<Throwable> {
            loadingDialog?.dismiss()
        }).doOnNext(Action1 {
            loadingDialog?.dismiss()
        }).doOnCompleted(Action0 {
            loadingDialog?.dismiss()
        })

fun <T> Observable<T>.applySchedulersWithLoading(loadingDialog: LoadingDialog?) = applySchedulers().withLoading(loadingDialog)

/**
 * Errors are printed here, because a subscribe call with no error handler would throw them
 * instead.
 */
fun <T> Observable<T>.subscribeOnNext(onNext: (T) -> Unit): Subscription = subscribe(onNext, {
    it.printStackTrace()
})
