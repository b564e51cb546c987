package com.privetor.data.integral;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 * 签到（或完成任务）结果：任务名、本次加的积分、当前总积分
 */
public class RegisterInfo implements Serializable {
    private String taskName;
    private String add_score;
    private String total_score;

    public String getTaskName() {
        return taskName;
    }

    public String getAdd_score() {
        return add_score;
    }

    public String getTotal_score() {
        return total_score;
    }
}
