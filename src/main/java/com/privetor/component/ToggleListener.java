/*
 * Callback reporting a boolean on or off state after a toggle.
 */
package com.privetor.component;

public interface ToggleListener {
    void onToggled(boolean on);
}
