/*
 * Pairs a nullable title with a nullable list of PrivilegesInfo entries.
 */
package com.ralrevel.toc.data.permission

data class PermissionInfo(
    val privileges_info: List<PrivilegesInfo>?,
    val title: String?
)
