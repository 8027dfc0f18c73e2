/*
 * Tracks analytics events by sending each one from a scheduler thread as a JSON POST to the track
 * URL. The user id is read from SharedPreferences when the handler is set up. It goes out with
 * each event and is replaced and saved again whenever the server returns a different one.
 * getInstance refuses to build a handler outside the configured process. Most lifecycle and state
 * methods of IActivityHandler do nothing here, or return false or null.
 */
package com.fenberia.track;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenberia.core.device.DeviceInfo;
import com.fenberia.core.logger.ILogger;
import com.fenberia.core.scheduler.SingleThreadCachedScheduler;
import com.fenberia.core.scheduler.ThreadExecutor;
import com.fenberia.core.util.WLFactory;
import com.fenberia.network.EventData;
import com.fenberia.network.HTTPTools;
import com.fenberia.network.HttpDataResponse;
import com.fenberia.network.Result;
import com.fenberia.network.ServerUrl;
import com.fenberia.track.listener.IActivityHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHandler implements IActivityHandler {

    private ThreadExecutor executor;
    private ILogger logger;
    private ActivityState activityState;
    private WLConfig config;
    private DeviceInfo deviceInfo;

    /**
     * volatile because OkHttp callback threads write it while the scheduler thread and getSSid
     * callers read it.
     */
    private volatile String userId;

    private String deepLink;

    /**
     * Returns null for a null config, for a null ActivityManager, or when this pid's process name
     * differs from config.processName, ignoring case. For example, processName "com.app" running
     * in "com.app:push" gives null. A null processName skips the check.
     */
    public static ActivityHandler getInstance(WLConfig config) {

        if (config == null) {
            WLFactory.getLogger().error("YHConfig missing");
            return null;
        }
        // only initialize in the configured process
        if (config.processName != null) {
            int pid = android.os.Process.myPid();
            Context context = config.context;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return null;
            } else {
                // If the current pid is not listed, or no list is returned, initialization goes ahead.
                List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
                // A null process list is treated as empty, so the loop finds nothing and the
                // handler is created.
                for (ActivityManager.RunningAppProcessInfo processInfo : processes != null ? processes : new ArrayList<ActivityManager.RunningAppProcessInfo>()) {
                    if (processInfo.pid == pid) {
                        if (!processInfo.processName.equalsIgnoreCase(config.processName)) {
                            WLFactory.getLogger().info("Skipping initialization in background process (%s)", processInfo.processName );
                            return null;
                        }
                        // Stops once this pid's entry matches, so the remaining entries are not
                        // scanned.
                        break;
                    }
                }
            }
        }
        return new ActivityHandler(config);
    }

    private ActivityHandler(WLConfig config) {
        // trackEvent hands all of its work to this executor.
        executor = new SingleThreadCachedScheduler("ActivityHandler");
        init(config);
        logger = WLFactory.getLogger();
        logger.lockLogLevel();
    }
    @Override
    public void init(WLConfig config) {
        // Calling init again swaps in a new DeviceInfo and a fresh ActivityState, so eventCount
        // starts over, and the user id is reloaded from preferences.
        deviceInfo = new DeviceInfo(config.context, config.sdkPrefix);
        activityState = new ActivityState();
        this.config = config;

        // Must stay after this.config is set, because loadUserId reaches the context through
        // getContext() and config.
        loadUserId();
    }
    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void teardown() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Runs on the executor thread; eventCount is bumped before activityState is handed to
     * PackageBuilder.
     */
    private void trackEventI(final WLEvent event) {
        activityState.eventCount++;
        Log.d("TRACK", event.eventName);
        PackageBuilder eventBuilder = new PackageBuilder(config, deviceInfo,activityState);
        JSONObject eventObject = eventBuilder.getEventParameters(event,false);
        try {
            // With org.json, putting a null value removes the key, so events sent before any user
            // id is known have no user_id field.
            eventObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TRACK", ServerUrl.getTrackUrl());
        // HTTPTools parses the reply as Result<EventData> because of this anonymous class's type
        // argument.
        HTTPTools.post(ServerUrl.getTrackUrl(), eventObject.toString(), new HttpDataResponse<Result<EventData>>() {
            @Override
            public void onSuccess(Result<EventData> result) {
                if (result.isSuccess() && result.getData().getUserId() != null) {
                    // The id is written only when none is held or the server's id differs, so an
                    // unchanged id causes no preference write.
                    if (userId == null) {
                        userId = result.getData().getUserId();
                        saveUserId();
                    }
                    else if (!userId.contentEquals(result.getData().getUserId())) {
                        userId = result.getData().getUserId();
                        saveUserId();
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                // Failures are only printed; the event is not queued again.
                error.printStackTrace();
            }
        });
    }



    @Override
    public void trackEvent(final WLEvent event) {
        // Returns at once; building the package and sending it happen on the executor.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                trackEventI(event);
            }
        });
    }

    @Override
    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    @Override
    public String getAdid() {
        return null;
    }

    @Override
    public String getSSid() {
        // Returns the tracking user id, which stays null until preferences hold one or a server
        // reply supplies it.
        return userId;
    }


    @Override
    public ActivityState getActivityState() {
        return null;
    }

    @Override
    public SessionParameters getSessionParameters() {
        return null;
    }

    @Override
    public WLConfig getWLConfig() {
        return config;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public Context getContext() {
        return getWLConfig().context;
    }

    /**
     * commit writes synchronously on the calling OkHttp thread, using the same file and key that
     * getUserId reads.
     */
    private void saveUserId() {
        SharedPreferences sharedPref = config.context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("trackUserId", userId);
        editor.commit();
    }

    private void loadUserId() {
        userId = getUserId(getContext());
    }

    /**
     * Static, so the saved id can be read without a handler; it returns null when nothing has been
     * saved.
     */
    public static String getUserId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
        return sharedPref.getString("trackUserId", null);
    }
    /**
     * Strips the dashes from a random UUID, turning 36 characters into 32. It saves the result to
     * "wlUserInfo" under "userId", which is a different file and key from the ones getUserId
     * reads.
     */
    private static String createUserId(Context context) {
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        SharedPreferences sharedPref = context.getSharedPreferences(
                "wlUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("userId", uuid);
        editor.commit();
        return uuid;
    }
}
