/*
 * A single-method callback that receives the value produced by an asynchronous task.
 */
package com.privetor.net;

public interface ResultConsumer<V> {

    /**
     * 异步任务返回成功
     */
    void onResult(V v);
}
