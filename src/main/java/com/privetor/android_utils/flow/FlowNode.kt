/*
 * Wraps an Action under an id. start stores the done callback and then runs the action, and the
 * flow moves on only when the action calls cancel. Before start, the callback is null, so cancel
 * does nothing.
 */
package com.privetor.android_utils.flow

class FlowNode(private val id: Int, private val action: Action) : FlowItem {
    private var callback: DoneCallback? = null

    override fun getId(): Int {
        return id
    }

    override fun cancel() {
        callback?.onDone()
    }

    fun start(callback: DoneCallback) {
        this.callback = callback
        action.doAction(this)
    }

    interface DoneCallback {
        fun onDone()
    }
}
