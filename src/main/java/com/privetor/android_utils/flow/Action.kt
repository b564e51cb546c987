/*
 * Defines the work a flow node runs, receiving that node as its handle.
 */
package com.privetor.android_utils.flow

interface Action {
    fun doAction(item: FlowItem)
}
