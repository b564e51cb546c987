package com.ralrevel.toc.tracking

/**
 * Callers may chain addParam, so the same sink must keep collecting params until the event is
 * sent.
 */
interface TrackSink {


    /**
     * 页面开始
     */
    fun onPageStart(pageName: String?)

    /**
     * 页面结束
     */
    fun onPageEnd(pageName: String?)

    /**
     * 增加事件属性
     *
     * @param key   - 属性名
     * @param value - 属性值
     */
    fun addParam(key: String?, value: String?): TrackSink

    /**
     * 触发事件
     *
     * @param eventName 自定义事件名称
     */
    fun onEvent(eventName: String?)
}
