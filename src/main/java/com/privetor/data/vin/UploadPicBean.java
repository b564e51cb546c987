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

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
