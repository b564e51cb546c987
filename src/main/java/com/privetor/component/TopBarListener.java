package com.privetor.component;

/**
 * A page whose top-bar action (the delete/cancel text) follows its list; refreshTopBar shows or
 * hides that action for the current content.
 */
public interface TopBarListener {
    void refreshTopBar();
}
