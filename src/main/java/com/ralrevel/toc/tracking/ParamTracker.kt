package com.ralrevel.toc.tracking

/**
 * 处理事件属性
 */
abstract class ParamTracker : TrackSink {
    /**
     * Params are not cleared here; the subclasses start afresh after each event they send.
     */
    var params: HashMap<String, String> = HashMap()

    override fun addParam(key: String?, value: String?): TrackSink {
        return putParam(key, value)
    }

    fun putParam(key: String?, value: String?): ParamTracker {
        // A null key is dropped without notice, and a null value is stored as an empty string. A
        // repeated key overwrites the earlier value.
        if (key == null) return this
        params[key] = value ?: ""
        return this
    }

    /**
     * These do nothing by default; only subclasses that track pages override them.
     */
    override fun onPageStart(pageName: String?) {}
    override fun onPageEnd(pageName: String?) {}

}
