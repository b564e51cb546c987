package com.privetor.data.home;

import android.view.View;

import java.io.Serializable;

/**
 * A tappable entry of the home page: its title and the link a tap opens.
 */
public abstract class HomeBaseButton implements View.OnClickListener, Serializable {
    protected String title;
    protected String link;

    public String getTitle() {
        return title;
    }
}
