/*
 * Holds one comment whose fields all have setters, so praise state, counts and replies can be
 * changed in place after parsing. backUp makes a field-by-field copy, and FollowComment holds one
 * reply's author and text. The praise flag is read through hasPraised rather than a get- or
 * is-style getter.
 */
package com.privetor.data.topic;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a topic: who wrote what when, its praises, and the first replies to it.
 */
public class TopicComment implements Serializable {
    private String uuid;
    private String commenter;
    private String head_img;
    private String comment;
    private String comment_time;
    /**
     * Counts are strings, so any arithmetic on them needs parsing first and the result must be
     * written back as text.
     */
    private String praise_count;
    /**
     * hasPraise reads false when the reply omits it.
     */
    private boolean hasPraise;
    /**
     * follow_comment_count is separate from the size of follow_comment, which holds only the first
     * replies, so the two can differ.
     */
    private String follow_comment_count;
    private List<FollowComment> follow_comment;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCommenter() {
        return commenter;
    }

    public void setCommenter(String commenter) {
        this.commenter = commenter;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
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

    public void setHasPraise(boolean hasPraise) {
        this.hasPraise = hasPraise;
    }

    public String getFollow_comment_count() {
        return follow_comment_count;
    }

    public void setFollow_comment_count(String follow_comment_count) {
        this.follow_comment_count = follow_comment_count;
    }

    public List<FollowComment> getFollow_comment() {
        return follow_comment;
    }

    public void setFollow_comment(List<FollowComment> follow_comment) {
        this.follow_comment = follow_comment;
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

    public boolean hasPraised() {
        return hasPraise;
    }

    /**
     * A copy of this comment, to keep in a list while the original changes.
     */
    public TopicComment backUp() {
        // Copies each of the nine fields one by one; the strings are immutable and hasPraise is a
        // primitive, so changing those fields on either object leaves the other unchanged.
        TopicComment copy = new TopicComment();
        copy.uuid = uuid;
        copy.commenter = commenter;
        copy.head_img = head_img;
        copy.comment = comment;
        copy.comment_time = comment_time;
        copy.praise_count = praise_count;
        copy.hasPraise = hasPraise;
        copy.follow_comment_count = follow_comment_count;
        // follow_comment is the same list object in both, so adding or removing replies through
        // one shows in the other; setFollow_comment on one of them replaces only that object's
        // list.
        copy.follow_comment = follow_comment;
        return copy;
    }
}
