/*
 * Runs flow nodes one after another in ascending id order, as kept by a SparseArray. Builder
 * collects nodes by id and an optional FlowCallback, and build hands both to the runner. start
 * runs the node with the smallest id. Each node advances the flow by calling cancel on its
 * FlowItem, which calls runAfter on the next array index until the indices run out and onFinish
 * fires.
 */
package com.privetor.android_utils.flow

import android.util.SparseArray

class FlowRunner(private val nodes: SparseArray<FlowNode>) {

    companion object {
        class Builder {
            private val nodes = SparseArray<FlowNode>()
            private var callback: FlowCallback? = null

            fun addNode(node: FlowNode):Builder {
                // SparseArray keeps keys sorted, so the order of addNode calls doesn't change the
                // run order, and a repeated id replaces the earlier node.
                this.nodes.append(node.getId(), node)
                return this
            }

            fun setCallback(callback: FlowCallback):Builder {
                this.callback = callback
                return this
            }

            fun build(): FlowRunner {
                return FlowRunner(nodes).apply {
                    setCallback(this@Builder.callback)
                }
            }
        }
    }

    interface FlowCallback {
        fun onStart()

        fun onNodeStart(id: Int)

        fun onFinish()
    }
    private var callback: FlowCallback? = null

    fun start() {
        runAt(nodes.keyAt(0))
    }

    fun removeNode(id: Int) {
        nodes.remove(id)
    }

    fun setCallback(callback: FlowCallback?) {
        this.callback = callback
    }

    private fun runAt(start:Int) {
        callback?.onStart()
        // This is an array index, not a node id, and runAfter steps forward from it; indexOfKey
        // gives -1 when the key is absent, which ends the flow at once.
        val id = nodes.indexOfKey(start)
        if (id == -1) {
            callback?.onFinish()
            return
        }
        val node = nodes.valueAt(id)
        if (node != null) {
            callback?.onNodeStart(node.getId())
            node.start(object : FlowNode.DoneCallback {
                override fun onDone() {
                    runAfter(id)
                }
            })
        } else {
            callback?.onFinish()
        }
    }

    /**
     * The argument is the index of the node that just finished, so after index 0 is done, index 1
     * runs next.
     */
    private fun runAfter(at: Int) {
        val id = at + 1
        // Reading past the last index throws, which ends the flow
        val node = try {
            nodes.valueAt(id)
        } catch (e: Exception) {
            callback?.onFinish()
            return
        }
        if (node != null) {
            callback?.onNodeStart(node.getId())
            node.start(object : FlowNode.DoneCallback {
                override fun onDone() {
                    runAfter(id)
                }
            })
        } else {
            callback?.onFinish()
        }
    }
}
