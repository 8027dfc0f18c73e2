/*
 * Request for the real-name submission endpoint; it carries a name, a card value and a token, sent
 * together with appid, timestamp and os by name.
 */
package com.fenberia.login.data;

import com.fenberia.network.ApiRequestData;
import com.fenberia.network.ServerUrl;

public class RealNameRequestData extends ApiRequestData {
    protected String name;
    protected String card;
    protected String token;
    /**
     * The three arguments are stored unchecked, so null or empty values reach the request
     * unchanged.
     */
    public RealNameRequestData(String name, String card, String token) {
        super(ServerUrl.getRealNameUrl(), "POST");
        this.name = name;
        this.card = card;
        this.token = token;
    }

    @Override
    protected String[] params() {
        return new String[]{"appid", "token", "card", "name", "timestamp", "os"};
    }
}
