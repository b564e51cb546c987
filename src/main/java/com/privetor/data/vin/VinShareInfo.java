package com.privetor.data.vin;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class VinShareInfo implements Serializable {
    private boolean show_share;
    public String bubbleMsg;
    public String share_title;
    public String share_sub_title;
    public ShareFree model_recog_share_free;

    public boolean isShow_share() {
        return show_share;
    }

    /** How a share that makes the order free is sent: key "text" shares a text in WeChat. */
    public static class ShareFree implements Serializable {
        public String key;
        public Data data;

        public static class Data implements Serializable {
            public String text;
        }
    }
}
