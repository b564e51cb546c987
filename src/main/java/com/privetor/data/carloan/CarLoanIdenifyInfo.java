package com.privetor.data.carloan;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarLoanIdenifyInfo implements Serializable {
    private String idNo;
    private String name;

    public String getIdNo() {
        return idNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
