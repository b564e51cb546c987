package com.privetor.data.login;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class LoginWithTokenBean implements Serializable {
}
