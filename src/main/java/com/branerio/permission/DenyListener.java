package com.branerio.permission;

import java.util.List;

/**
 * Called when the user refused at least one of the requested permissions, with those refused.
 */
public interface DenyListener {
    void deny(List<String> deniedPermissions);
}
