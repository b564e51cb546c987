package com.privetor.data.vin;

/**
 * An uploaded picture: the picture URL is domain + pic.
 */
public class UploadPicBean {
    private String domain;
    private String pic;

    public String getDomain() {
        return domain;
    }

    public String getPic() {
        return pic;
    }
}
