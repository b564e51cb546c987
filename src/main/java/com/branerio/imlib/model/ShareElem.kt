package com.branerio.imlib.model

/**
 * A shared card: the link it opens and what it shows.
 */
data class ShareElem(
    val url: String,
    val show_type: Int,
    val jump_type: Int,
    val msg: Msg
) {
    class Msg {
        var title: String? = null
        var content: String? = null
        var pic_url: String? = null
        var module: String? = null
    }
}
