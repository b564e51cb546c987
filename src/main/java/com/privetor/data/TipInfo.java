/*
 * Holds one tip message: its text and a numeric content id, which stays 0 until set because it is
 * a primitive int.
 */
package com.privetor.data;

/**
 * 我的消息（TIPS）
 */
public class TipInfo {
    private String content;
    private int content_id;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContent_id() {
        return content_id;
    }

    public void setContent_id(int content_id) {
        this.content_id = content_id;
    }
}
