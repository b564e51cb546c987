package com.privetor.data.assess;

import java.io.Serializable;

/**
 * The page that asks dealers for their lowest price: link is the URL to open.
 */
public class AssessLowerPriceLinkInfo implements Serializable {
    private String link;

    public String getLink() {
        return link;
    }
}
