package com.privetor.data.newEnergy;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 * 新能源的一种能源类型：名称与类型值
 */
public class EnergyTypeInfo implements Serializable {
    private String text;
    private int type;

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
