/*
 * Binds swipe rows to one shared listener. When a bound row reports open and the mode is Single,
 * every other bound row that isn't already closed is closed; Multiple leaves the other rows as
 * they are.
 */
package com.privetor.component.swipe;

import com.privetor.component.swipe.util.Attributes;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the swipe rows of one list: in Single mode opening a row closes the others.
 */
public class SwipeManager {

    private Attributes.Mode mode = Attributes.Mode.Single;
    /**
     * Holds each row once, in bind order, which is also the order in which rows are closed.
     */
    private final Set<SwipeLayout> layouts = new LinkedHashSet<>();

    private final SwipeLayout.SwipeListener listener = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
        }
    };

    public void bind(SwipeLayout layout) {
        // A row that is already bound is skipped, so the listener is never added to it twice; null
        // is ignored.
        if (layout != null && layouts.add(layout)) {
            layout.addSwipeListener(listener);
        }
    }

    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout other : layouts) {
            if (other != layout && other.getOpenStatus() != SwipeLayout.Status.Close) {
                other.close();
            }
        }
    }

    public void closeAllItems() {
        // null matches no row, so every row that isn't closed is closed.
        closeAllExcept(null);
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public Attributes.Mode getMode() {
        return mode;
    }
}
