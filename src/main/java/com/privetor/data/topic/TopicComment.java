package com.privetor.data.topic;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class TopicComment implements Serializable {
    private String commenter;
    private String comment;
    private String comment_time;
    private String praise_count;
    private String uuid;
    private String head_img;
    private String follow_comment;
    private String follow_comment_count;
    private String hasPraise;

    public String getCommenter() {
        return commenter;
    }

    public void setCommenter(String commenter) {
        this.commenter = commenter;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment_time() {
        return comment_time;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public String getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(String praise_count) {
        this.praise_count = praise_count;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getFollow_comment() {
        return follow_comment;
    }

    public void setFollow_comment(String follow_comment) {
        this.follow_comment = follow_comment;
    }

    public String getFollow_comment_count() {
        return follow_comment_count;
    }

    public void setFollow_comment_count(String follow_comment_count) {
        this.follow_comment_count = follow_comment_count;
    }

    public String getHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(String hasPraise) {
        this.hasPraise = hasPraise;
    }

    public static class FollowComment implements Serializable {
        private String commenter;
        private String comment;

        public String getCommenter() {
            return commenter;
        }

        public void setCommenter(String commenter) {
            this.commenter = commenter;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }
}
