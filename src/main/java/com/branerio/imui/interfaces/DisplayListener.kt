/*
 * Callbacks for an image load by ImImageDisplayer: started, ready or failed.
 */
package com.branerio.imui.interfaces

interface DisplayListener {
    fun start()

    fun ready()

    fun error()
}
