package com.fenberia.unity;

import java.util.Map;

/**
 * An event as the Unity side sends it: {"eventName", "callbackParameters",
 * "partnerMutableParameters"}, either map optional.
 */
public class WLEventModel {

    private String eventName;
    private Map<String, String> callbackParameters;
    private Map<String, String> partnerMutableParameters;

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getCallbackParameters() {
        return callbackParameters;
    }

    public Map<String, String> getPartnerMutableParameters() {
        return partnerMutableParameters;
    }
}
