/*
 * Mutable holder pairing one first-level TopicComment with a list of follow-up TopicComment
 * entries and a deleted int.
 */
package com.privetor.data.topic;

import java.util.List;

public class TopicCommentDetail {

    /**
     * An int, not a boolean; it is 0 until set, and no code here reads or restricts its value.
     */
    private int deleted;
    private TopicComment first_level_comment;
    private List<TopicComment> follow_comment;

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public TopicComment getFirst_level_comment() {
        return first_level_comment;
    }

    public void setFirst_level_comment(TopicComment first_level_comment) {
        this.first_level_comment = first_level_comment;
    }

    public List<TopicComment> getFollow_comment() {
        return follow_comment;
    }

    public void setFollow_comment(List<TopicComment> follow_comment) {
        this.follow_comment = follow_comment;
    }
}
