/*
 * Supplies a reusable Observable transformer that subscribes and unsubscribes on the IO scheduler
 * and delivers items on the Android main thread.
 */
package com.privetor.net;

import rx.Observable;

public class RxTransformers {

    public static <T> Observable.Transformer<T, T> transformer() {
        // Use with compose(RxTransformers.<T>transformer()); the element type passes through
        // unchanged.
        return observable -> applySchedulers(observable);
    }

    private static Observable applySchedulers(Observable observable) {
        return observable
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

}
