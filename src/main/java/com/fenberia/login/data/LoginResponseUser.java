package com.fenberia.login.data;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user's real-name state.
 */
public class LoginResponseUser {

    /**
     * 0 until the user has passed the real-name check.
     */
    @SerializedName("card_id")
    protected long cardId;
    /**
     * False when the server omits it, as Gson leaves the default.
     */
    protected boolean adult;

    public long getCardId() {
        return cardId;
    }

    public boolean isAdult() {
        return adult;
    }
}
