/*
 * Gson model for the invite-friends screen: share content, a task score, the count of successful
 * invites and the list of those invites. ShareBean holds the url, title and subtitle used for
 * sharing. SuccInviteInfo holds one successful invite, with name, score text and date as strings.
 */
package com.privetor.data.invite;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InviteFriendInfo {
    @SerializedName("share_info")
    private ShareBean shareInfo;
    /**
     * Defaults to 0 when the key is absent.
     */
    @SerializedName("task_score")
    private int taskScore;
    /**
     * Read from its own key rather than counted from the list, so the count and the list size can
     * differ.
     */
    @SerializedName("succ_invite_friend_count")
    private int succInviteFriendCount;
    @SerializedName("succ_invite_friend_list")
    private List<SuccInviteInfo> succInviteFriendList;

    public ShareBean getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareBean shareInfo) {
        this.shareInfo = shareInfo;
    }

    public int getTaskScore() {
        return taskScore;
    }

    public void setTaskScore(int taskScore) {
        this.taskScore = taskScore;
    }

    public int getSuccInviteFriendCount() {
        return succInviteFriendCount;
    }

    public void setSuccInviteFriendCount(int succInviteFriendCount) {
        this.succInviteFriendCount = succInviteFriendCount;
    }

    public List<SuccInviteInfo> getSuccInviteFriendList() {
        return succInviteFriendList;
    }

    public void setSuccInviteFriendList(List<SuccInviteInfo> succInviteFriendList) {
        this.succInviteFriendList = succInviteFriendList;
    }

    /**
     * Share payload; each of its strings stays null when its key is absent.
     */
    public static class ShareBean {
        @SerializedName("url")
        private String url;
        /**
         * The annotation still applies across the blank line, so the sub_title key fills subTitle.
         */
        @SerializedName("sub_title")

        private String subTitle;
        @SerializedName("title")

        private String title;

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One successful invite. The score_get and date values arrive as strings and are not parsed
     * here.
     */
    public static class SuccInviteInfo {
        @SerializedName("invite_name")
        private String inviteName;
        @SerializedName("score_get")
        private String scoreGet;
        @SerializedName("date")
        private String date;

        public String getInviteName() {
            return inviteName;
        }

        public void setInviteName(String inviteName) {
            this.inviteName = inviteName;
        }

        public String getScoreGet() {
            return scoreGet;
        }

        public void setScoreGet(String scoreGet) {
            this.scoreGet = scoreGet;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
