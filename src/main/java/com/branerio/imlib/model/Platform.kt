package com.branerio.imlib.model

/**
 * Where a custom message comes from: the app, the sender's system and device, and the two parties.
 */
data class Platform(
    val platform: String,
    val os_version: String,
    val app_version: String,
    val device_model: String,
    val sender: String,
    val receiver: String,
    val type: String,
    val status: String
)
