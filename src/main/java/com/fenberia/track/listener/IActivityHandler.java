/*
 * Declares the contract for an activity handler: setup with a config and teardown, event tracking,
 * an enabled switch, resume and pause hooks, deep-link intake, and accessors for activity state,
 * config, session parameters, ids, device info and context.
 */
package com.fenberia.track.listener;

import android.content.Context;

import com.fenberia.core.device.DeviceInfo;
import com.fenberia.track.ActivityState;
import com.fenberia.track.SessionParameters;
import com.fenberia.track.WLConfig;
import com.fenberia.track.WLEvent;

public interface IActivityHandler {

    void init(WLConfig config);
    void teardown();
    void trackEvent(WLEvent event);
    boolean isEnabled();
    ActivityState getActivityState();
    WLConfig getWLConfig();
    SessionParameters getSessionParameters();
    String getAdid();
    String getSSid();
    void setEnabled(boolean enabled);
    void onResume();
    void onPause();
    DeviceInfo getDeviceInfo();
    Context getContext();
    void setDeepLink(String deepLink);
}
