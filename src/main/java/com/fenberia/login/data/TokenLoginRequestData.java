/*
 * Request to the token-login URL that carries a saved token; create() fills and signs it before it
 * is sent.
 */
package com.fenberia.login.data;

import com.fenberia.network.ApiRequestData;
import com.fenberia.network.ServerUrl;

/**
 * Request that logs in again with a saved token.
 */
public class TokenLoginRequestData extends ApiRequestData {

    protected String token;

    public TokenLoginRequestData(String token) {
        super(ServerUrl.getTokenLogin(), "POST");
        this.token = token;
    }

    @Override
    protected String[] params() {
        // This is the signing order. create() skips "sign" and gaid is not listed, so the signed
        // string is appid, token, timestamp, os.
        return new String[]{"appid", "token", "timestamp", "sign", "os"};
    }
}
