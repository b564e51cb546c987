package com.privetor.data.vin;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class VinShareInfo implements Serializable {
    private String model_recog_share_free;
    private String share_title;
    private String share_sub_title;

    public String getModel_recog_share_free() {
        return model_recog_share_free;
    }

    public void setModel_recog_share_free(String model_recog_share_free) {
        this.model_recog_share_free = model_recog_share_free;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_sub_title() {
        return share_sub_title;
    }

    public void setShare_sub_title(String share_sub_title) {
        this.share_sub_title = share_sub_title;
    }
}
