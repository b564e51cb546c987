package com.branerio.imui.interfaces

/**
 * Asked before the input panel switches to voice; calls next when it may (e.g. once the
 * microphone permission is granted).
 */
interface AudioClick {
    fun audioClick(next: () -> Unit)
}
