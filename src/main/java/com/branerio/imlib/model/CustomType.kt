package com.branerio.imlib.model

/**
 * Kinds of custom chat message: a shared card, or the notice that the user has been muted.
 */
enum class CustomType {
    share,
    revoke
}
