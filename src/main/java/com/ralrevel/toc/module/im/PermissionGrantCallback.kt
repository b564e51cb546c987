/*
 * Runs the given action once the permission library reports that the permission is granted.
 */
package com.ralrevel.toc.module.im

import com.branerio.permission.PermissionCallback

/**
 * 权限授予后的回调适配
 */
internal class PermissionGrantCallback(
        private val action: () -> Unit
) : PermissionCallback {
    override fun permit() { action() }
}
