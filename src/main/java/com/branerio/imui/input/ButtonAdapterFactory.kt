/*
 * Callable that builds a fresh ButtonAdapter reading this factory's ui and context.
 */
package com.branerio.imui.input

import android.content.Context

class ButtonAdapterFactory(val ui: ImInputUI, val context: Context) : () -> ButtonAdapter {
    override fun invoke(): ButtonAdapter {
        return ButtonAdapter(this)
    }
}
