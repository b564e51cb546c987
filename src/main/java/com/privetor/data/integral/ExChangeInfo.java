package com.privetor.data.integral;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 * 虚拟商品兑换结果：兑换码（没有时为空）
 */
public class ExChangeInfo implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }
}
