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

    private String zhuge_id;

    public String getZhuge_id() {
        return zhuge_id;
    }

    private String user_mobile;

    public String getUser_mobile() {
        return user_mobile;
    }

    private String common_id;

    public String getCommon_id() {
        return common_id;
    }
}
