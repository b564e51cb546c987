package com.ralrevel.toc.module.im

import com.branerio.permission.c

/**
 * 权限授予后的回调适配
 */
internal class PermissionGrantCallback(
        private val action: () -> Unit
) : c {
    /**
     * Adapts a plain lambda to c; action runs on every permit call.
     */
    override fun permit() { action() }
}
