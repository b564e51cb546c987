package com.privetor.data.integral;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class PointDetailInfo implements Serializable {
    private String operation;
    private String date;
    private int score;

    public String getOperation() {
        return operation;
    }

    public String getDate() {
        return date;
    }

    public int getScore() {
        return score;
    }
}
