/*
 * The handle an action gets: the node's id, and cancel to end the step.
 */
package com.privetor.android_utils.flow

interface FlowItem {
    fun getId(): Int
    fun cancel()
}
