/*
 * Base for an event whose work lives in run(), with an optional onCompleted() hook, a changeable
 * string value and a flag telling whether it is excluded from task reporting.
 */
package com.ralrevel.toc.helper2

abstract class ReportableEvent
/**
 * @param ignoreTaskReport 是否忽略上报
 */
    @JvmOverloads constructor(private val ignoreTaskReport: Boolean = false, private var eventValue: String? = null) {

    fun isIgnoreTaskReport(): Boolean {
        return ignoreTaskReport
    }

    fun setEventValue(eventValue: String?) {
        this.eventValue = eventValue
    }

    fun getEventValue(): String? = eventValue

    abstract fun run()

    open fun onCompleted() {

    }

    // Depends only on LoginManager's login flag, not on this event.
    fun isSettingOn(): Boolean {
        return LoginManager.getLoginFlag()
    }

}
