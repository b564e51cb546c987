/*
 * One privilege entry with nullable key, title, desc and jump_url strings.
 */
package com.ralrevel.toc.data.permission

data class PrivilegesInfo(
    val desc: String?,
    val jump_url: String?,
    val key: String?,
    val title: String?
)
