/*
 * Holds one event's name and its two optional string maps, which PackageBuilder writes out as
 * callback_params and partner_params. Each map is made on its first add, so a kind that is never
 * added stays null and its key is left out of the body. LinkedHashMap keeps the keys in the order
 * they were first added.
 */
package com.fenberia.track;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tracked event; a parameter put again under the same key replaces the earlier value.
 */
public class WLEvent {

    String eventName;
    Map<String, String> callbackParameters;
    Map<String, String> partnerParameters;

    public WLEvent(String eventName) {
        this.eventName = eventName;
    }

    public void addCallbackParameter(String key, String value) {
        if (callbackParameters == null) {
            callbackParameters = new LinkedHashMap<String, String>();
        }
        callbackParameters.put(key, value);
    }

    public void addPartnerParameter(String key, String value) {
        if (partnerParameters == null) {
            partnerParameters = new LinkedHashMap<String, String>();
        }
        partnerParameters.put(key, value);
    }
}
