/*
 * Turns a WLEvent into the JSON body of a track request. It combines the event's name and
 * parameter maps, the app id, environment and external device id from WLConfig, the running count
 * in ActivityState, and the DeviceInfo fields. The builder keeps references to these three
 * objects, so each call reads their values as they are at that moment.
 */
package com.fenberia.track;

import com.fenberia.core.device.DeviceInfo;
import com.fenberia.core.util.WLFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the JSON body of an event for the track server.
 */
public class PackageBuilder {

    private WLConfig config;
    private DeviceInfo deviceInfo;
    private ActivityState activityState;

    public PackageBuilder(WLConfig config, DeviceInfo deviceInfo, ActivityState activityState) {
        this.config = config;
        this.deviceInfo = deviceInfo;
        this.activityState = activityState;
    }

    /**
     * A null value (no parameters, no external device id) leaves its key out.
     */
    public JSONObject getEventParameters(WLEvent event, boolean isInDelay) {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("event_name", event.eventName);
            parameters.put("callback_params", toJson(event.callbackParameters));
            parameters.put("partner_params", toJson(event.partnerParameters));
            // The count is read, not incremented: the body stores whatever ActivityState holds
            // when it is built.
            parameters.put("event_count", activityState.eventCount);
            parameters.put("app_id", config.appId);
            parameters.put("environment", config.environment);
            parameters.put("external_device_id", config.externalDeviceId);
            // Epoch milliseconds at build time, not when the WLEvent was created.
            parameters.put("created_at", System.currentTimeMillis());
            parameters.put("package_name", deviceInfo.packageName);
            parameters.put("app_version", deviceInfo.appVersion);
            parameters.put("client_sdk", deviceInfo.clientSdk);
            parameters.put("os_name", deviceInfo.osName);
            parameters.put("os_version", deviceInfo.osVersion);
            parameters.put("api_level", deviceInfo.apiLevel);
            parameters.put("device_name", deviceInfo.deviceName);
            parameters.put("device_manufacturer", deviceInfo.deviceManufacturer);
            parameters.put("language", deviceInfo.language);
            parameters.put("android_id", deviceInfo.androidId);
        } catch (JSONException e) {
            // A put that throws stops the remaining puts; keys already added stay, and the partial
            // object is still returned.
            WLFactory.getLogger().error("Event parameters failed: %s", e.getMessage());
        }
        return parameters;
    }

    private static JSONObject toJson(Map<String, String> map) {
        // Only a null map drops the key; an empty map still becomes an empty JSON object.
        return map == null ? null : new JSONObject(map);
    }
}
