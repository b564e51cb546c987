package com.privetor.data.login;

import java.io.Serializable;

/**
 * The user a token login (flash or auto login) signs in: data of the login reply.
 */
public class LoginWithTokenBean implements Serializable {
    private String user_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    private String zhuge_id;

    public String getZhuge_id() {
        return zhuge_id;
    }

    public void setZhuge_id(String zhuge_id) {
        this.zhuge_id = zhuge_id;
    }

    private String user_mobile;

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    private String common_id;

    public String getCommon_id() {
        return common_id;
    }

    public void setCommon_id(String common_id) {
        this.common_id = common_id;
    }

}
