package com.privetor.data;

import java.io.Serializable;

/**
 * An article (title and the page it links to). Reply data read by Gson; fields named as the
 * server sends them.
 */
public class Article implements Serializable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
