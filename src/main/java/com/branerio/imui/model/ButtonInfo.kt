package com.branerio.imui.model

/**
 * A button of the input panel's button grid: its message type, label and icon.
 */
data class ButtonInfo(val type: Int, val name: String, val icon: Int)
