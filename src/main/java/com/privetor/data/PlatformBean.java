package com.privetor.data;

import java.io.Serializable;

/**
 * A partner platform that quotes new-car prices. Reply data read by Gson; fields named as the
 * server sends them. checked is the user's choice on the screen, not sent by the server.
 */
public class PlatformBean implements Serializable {
    private String id;
    private String name;
    private String desc;
    private boolean checked = true;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
