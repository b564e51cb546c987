/*
 * Sign-in and points model holding the user's total score, the consecutive sign-in day count, a
 * list of tasks and a list of rules that map streak lengths to scores. The nested TaskInfo and
 * SigninRule are plain holders with matching accessors. Nothing here computes scores or checks
 * rules, so every value is taken as given.
 */
package com.privetor.data.integral;

import com.privetor.data.home.HomeZhugeEvent;

import java.util.List;

public class SigninJifenInfo {

    /**
     * Primitive ints default to 0 when not set, so a missing total and a zero total look the same.
     */
    private int total_score;
    private int user_continue_days;
    /**
     * Either list may be null when not supplied, so callers must check before iterating.
     */
    private List<TaskInfo> tasks;
    private List<SigninRule> signin_rule;

    public List<TaskInfo> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskInfo> tasks) {
        this.tasks = tasks;
    }

    public int getTotal_score() {
        return total_score;
    }

    public void setTotal_score(int total_score) {
        this.total_score = total_score;
    }

    public int getUser_continue_days() {
        return user_continue_days;
    }

    public void setUser_continue_days(int user_continue_days) {
        this.user_continue_days = user_continue_days;
    }

    public List<SigninRule> getSignin_rule() {
        return signin_rule;
    }

    public void setSignin_rule(List<SigninRule> signin_rule) {
        this.signin_rule = signin_rule;
    }

    /**
     * One task row: its tag and type, the points it grants, whether it is done, the link a tap
     * should follow and the analytics event to record.
     */
    public static class TaskInfo {


        private String type_tag;

        private String desc_id;
        private int type;
        private String topic_column_id;
        /**
         * Defaults to 0 when not set.
         */
        private int score;
        /**
         * Defaults to false, so a task with no done value reads as not done.
         */
        private boolean done;


        /**
         * Link target for the task; nothing here checks that it is set.
         */
        private String redirect_url;

        /**
         * Same analytics event type that HomeButton uses; may be null.
         */
        private HomeZhugeEvent event;
        private String task_name;

        public String getTopic_column_id() {
            return topic_column_id;
        }

        public void setTopic_column_id(String topic_column_id) {
            this.topic_column_id = topic_column_id;
        }


        public HomeZhugeEvent getEvent() {
            return event;
        }

        public void setEvent(HomeZhugeEvent event) {
            this.event = event;
        }

        public String getRedirect_url() {
            return redirect_url;
        }

        public void setRedirect_url(String redirect_url) {
            this.redirect_url = redirect_url;
        }


        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getType_tag() {
            return type_tag;
        }

        public void setType_tag(String type_tag) {
            this.type_tag = type_tag;
        }

        public String getTask_name() {
            return task_name;
        }

        public void setTask_name(String task_name) {
            this.task_name = task_name;
        }

        public String getDesc_id() {
            return desc_id;
        }

        public void setDesc_id(String desc_id) {
            this.desc_id = desc_id;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }
    }

    /**
     * Pairs a streak length with the score granted for it. The list keeps the order it was
     * received in and is not sorted here.
     */
    public static class SigninRule {

        private int continue_days;
        private int score;

        public int getContinue_days() {
            return continue_days;
        }

        public void setContinue_days(int continue_days) {
            this.continue_days = continue_days;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
