package com.branerio.imui.interfaces

/**
 * Records a voice message: [stop] gives the file and its length in seconds, or null when nothing
 * usable was recorded.
 */
interface AudioRecorder {
    fun start(): Boolean

    fun stop(): Pair<String, Int>?
}
