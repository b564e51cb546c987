/*
 * Holds one topic's detail: title, author, content, counts and praise state, plus type, answer,
 * guess_status and status strings and a deleted flag. Counts are strings. Only head_img,
 * visit_count, praise_count and hasPraise can be changed after parsing, and hasPraise is read
 * through hasPraised. Booleans read false and other fields null when the reply omits them.
 */
package com.privetor.data.topic;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class TopicDetailInfo implements Serializable {
    private String title;
    private String head_img;
    private String author;
    private String post_time;
    private String content;
    private String visit_count;
    /**
     * showBanner is a string, not a boolean, so its value must be compared as text.
     */
    private String showBanner;
    private String comment_count;
    private String praise_count;
    private boolean hasPraise;
    private String type;
    private String answer;
    private String guess_status;
    private String status;
    private boolean deleted;

    public String getTitle() {
        return title;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getAuthor() {
        return author;
    }

    public String getPost_time() {
        return post_time;
    }

    public String getContent() {
        return content;
    }

    public String getVisit_count() {
        return visit_count;
    }

    public void setVisit_count(String visit_count) {
        this.visit_count = visit_count;
    }

    public String getShowBanner() {
        return showBanner;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(String praise_count) {
        this.praise_count = praise_count;
    }

    public void setHasPraise(boolean hasPraise) {
        this.hasPraise = hasPraise;
    }

    public String getType() {
        return type;
    }

    public String getAnswer() {
        return answer;
    }

    public String getGuess_status() {
        return guess_status;
    }

    public String getStatus() {
        return status;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Returns whichever value was set last, by Gson while parsing or later by setHasPraise.
     */
    public boolean hasPraised() {
        return hasPraise;
    }
}
