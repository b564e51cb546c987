/*
 * Mutable holder of three independent String ids (topic_uuid, uuid and follow_uuid), with plain
 * getters and setters and no checks.
 */
package com.privetor.data.topic;

/**
 * Description:新消息列表 Item
 */
public class TopicMsgListInfo {
    /**
     * All three stay null until set, and nothing here verifies their format.
     */
    private String topic_uuid;
    private String uuid;
    private String follow_uuid;


    public String getTopic_uuid() {
        return topic_uuid;
    }

    public void setTopic_uuid(String topic_uuid) {
        this.topic_uuid = topic_uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFollow_uuid() {
        return follow_uuid;
    }

    public void setFollow_uuid(String follow_uuid) {
        this.follow_uuid = follow_uuid;
    }
}
