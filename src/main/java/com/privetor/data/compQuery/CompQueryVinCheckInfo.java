package com.privetor.data.compQuery;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 * 综合车况的车架号检查结果：是否还需补充发动机号
 */
public class CompQueryVinCheckInfo implements Serializable {
    private boolean need_engine_no;

    public boolean isNeedEngineNo() {
        return need_engine_no;
    }
}
