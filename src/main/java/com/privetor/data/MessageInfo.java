/*
 * Carries one message of the message list and ties its type string to a MessageType entry on
 * demand. getMessageType looks the entry up through MessageConfigHelper.findMessageType on its
 * first call and caches the result in a transient field. Being transient, the cached entry is
 * neither parsed from the reply nor serialized with the message.
 */
package com.privetor.data;

import com.privetor.data.message.MessageType;
import com.ralrevel.toc.module.message.MessageConfigHelper;

import java.io.Serializable;

/**
 * One message of the message list, read by Gson; fields named as the server sends them.
 */
public class MessageInfo implements Serializable {
    private String type;
    /** The config entry for type, from msg_config.xml (not sent by the server). */
    private transient MessageType messageType;
    private String jsonC;
    private String url;
    private boolean needLogin;
    private String version;
    private String t;
    private String id;
    private String dateString;
    private String content;
    private String picUrl;

    public String getType() {
        return type;
    }

    public MessageType getMessageType() {
        // The lookup runs only while the cache is empty and type is set. A null type always yields
        // null. A lookup that returns null leaves the cache empty, so the next call looks it up
        // again.
        if (messageType == null && type != null) {
            messageType = MessageConfigHelper.findMessageType(type);
        }
        return messageType;
    }

    public String getJsonC() {
        return jsonC;
    }

    public void setJsonC(String jsonC) {
        this.jsonC = jsonC;
    }

    public String getUrl() {
        return url;
    }

    /**
     * needLogin is false when the reply leaves it out.
     */
    public boolean getNeedLogin() {
        return needLogin;
    }

    public String getVersion() {
        return version;
    }

    public String getT() {
        return t;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDateString() {
        return dateString;
    }

    public String getContent() {
        return content;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
