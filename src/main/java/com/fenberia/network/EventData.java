package com.fenberia.network;

import com.google.gson.annotations.SerializedName;

/**
 * The track server's answer to an event: the user id it keeps for this device.
 */
public class EventData {

    /**
     * Gson maps the server's user_id key here; null when it is absent.
     */
    @SerializedName("user_id")
    protected String userId;

    public String getUserId() {
        return userId;
    }
}
