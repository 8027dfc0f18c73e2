/*
 * Declares a two-outcome callback: success with no value, or failure carrying an exception.
 */
package com.fenberia.login;

public interface WLRealNameCallback {

    void onError(Exception exception);
    void onSuccess();

}
