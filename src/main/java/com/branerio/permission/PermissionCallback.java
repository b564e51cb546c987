package com.branerio.permission;

/**
 * Called once every requested permission is granted.
 */
public interface PermissionCallback {
    void permit();
}
