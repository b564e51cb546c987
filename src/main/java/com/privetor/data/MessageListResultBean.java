package com.privetor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them: one page of the message
 * records (api/push/get_msg_record), code "2000" on success.
 */
public class MessageListResultBean implements Serializable {
    private String code;
    private List<MessageInfo> data;

    public String getCode() {
        return code;
    }

    /**
     * The messages of this page, an empty list when the reply holds none.
     */
    public List<MessageInfo> convert2MessageInfgoList() {
        return data == null ? new ArrayList<>() : data;
    }
}
