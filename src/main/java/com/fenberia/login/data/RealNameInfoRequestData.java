/*
 * Request for the real-name info endpoint, posted with the given token plus appid, timestamp, sign
 * and os by name.
 */
package com.fenberia.login.data;

import com.fenberia.network.ApiRequestData;
import com.fenberia.network.ServerUrl;

public class RealNameInfoRequestData extends ApiRequestData {

    /**
     * Stored exactly as passed, including null.
     */
    protected String token;

    public RealNameInfoRequestData(String token) {
        super(ServerUrl.getRealInfoUrl(), "POST");
        this.token = token;
    }

    @Override
    protected String[] params() {
        return new String[]{"appid", "token", "timestamp", "sign", "os"};
    }
}
