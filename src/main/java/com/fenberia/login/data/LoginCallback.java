/*
 * Callback for a login attempt: it receives a LoginResponseData on success, or an integer code and
 * a message on failure.
 */
package com.fenberia.login.data;

public interface LoginCallback {

    void onSuccess(LoginResponseData loginResponseData);

    void onError(int code, String message);
}
