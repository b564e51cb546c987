/*
 * Four callbacks without bodies; only onEnabledChanged passes a value, a Boolean.
 */
package com.ralrevel.toc.module.listener

interface ViewStateListener {

    fun onReady()

    fun onEnabledChanged(enabled: Boolean)

    fun onHide()

    fun onRelease()
}
