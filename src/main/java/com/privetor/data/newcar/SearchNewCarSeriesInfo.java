/*
 * Holds one car series found by a new-car search: a picture, a name, a subtitle, a price range and
 * two links, all strings. Gson leaves any field null when the reply omits it, and only the name
 * can be changed after parsing, through setName.
 */
package com.privetor.data.newcar;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SearchNewCarSeriesInfo implements Serializable {
    private String pic;
    private String name;
    private String subTitle;
    private String priceRange;
    private String lowPriceLink;
    private String modelLink;

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public String getLowPriceLink() {
        return lowPriceLink;
    }

    public String getModelLink() {
        return modelLink;
    }
}
