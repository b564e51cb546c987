package com.privetor.data.home;

import java.io.Serializable;

/**
 * A block of the home page reply. Subclasses say when their block has something to show and end
 * with this check.
 */
public class HomeBaseModel implements Serializable {
    protected String title;

    /**
     * A block is shown while it has a title or no title was asked for; an empty title hides it.
     */
    public boolean hasData() {
        return title == null || !title.trim().isEmpty();
    }
}
