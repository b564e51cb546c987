package com.privetor.data;

import java.io.Serializable;

/**
 * The logged-in user: nickname, head picture, gender, mobile number, and whether new subscribed cars came.
 */
public class UserInfo implements Serializable {
    private String nick_name;
    private String head_img;
    private String gender;
    private String user_mobile;
    private boolean subscribe_has_new;

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public boolean getSubscribe_has_new() {
        return subscribe_has_new;
    }

    /**
     * True when the user changed the nickname, head picture or gender of the given profile; null
     * fields here count as unchanged.
     */
    public boolean isDiff(UserInfo other) {
        if (other == null) {
            return true;
        }
        return (nick_name != null && !nick_name.equals(other.nick_name))
                || (head_img != null && !head_img.equals(other.head_img))
                || (gender != null && !gender.equals(other.gender));
    }
}
