package com.fenberia.login.data;

/**
 * Answer of a login or real-name request: the session token and its user.
 */
public class LoginResponseData {

    /**
     * Set by Gson from the response body; null when absent.
     */
    protected String token;
    protected LoginResponseUser user;

    public String getToken() {
        return token;
    }

    public LoginResponseUser getUser() {
        return user;
    }
}
