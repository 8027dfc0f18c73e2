/*
 * Bridges static calls from a Unity plugin to the tracking singleton. init picks a sandbox or
 * production config and passes it to the singleton's onCreate. trackEvent turns a JSON string into
 * an event carrying callback and partner parameters. realNameVerify runs real-name verification on
 * the main thread and retries after errors.
 */
package com.fenberia.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.fenberia.login.WLRealNameCallback;
import com.fenberia.track.WLConfig;
import com.fenberia.track.WLEvent;
import com.fenberia.track.WLInstance;

import java.util.Map;

public class WLAndroid {

    static String TAG = "WLUnity";

    /**
     * One shared Gson instance parses the JSON of every trackEvent call.
     */
    private static Gson gson = new Gson();

    private static String Plugins = "UnityWLSDKPlugin";
    private static String Function = "OnLoginResult";

    public static void init(Context context, String appID, String appKey, boolean testMode) {
        // For example, testMode true gives ENVIRONMENT_SANDBOX and false gives
        // ENVIRONMENT_PRODUCTION.
        String environment = testMode ? WLConfig.ENVIRONMENT_SANDBOX : WLConfig.ENVIRONMENT_PRODUCTION;
        WLConfig config = new WLConfig(context, appID, appKey, environment);
        WLInstance.getInstance().onCreate(config);
    }

    public static String getChannel(Context context) {
        Log.d(TAG,"call getChannel");
        return WLInstance.getInstance().getChannel(context);
    }

    public static void trackEvent(String eventData) {
        Log.d(TAG, eventData);

        // The JSON is read into WLEventModel; only its event name, callback map and partner map
        // are copied onto the event.
        WLEventModel sakuraEvent = gson.fromJson(eventData, WLEventModel.class);
        WLEvent event = new WLEvent(sakuraEvent.getEventName());
        Log.d(TAG,String.valueOf(sakuraEvent.getCallbackParameters()));
        // Either map may be absent from the JSON, so a null map is skipped instead of iterated.
        if(sakuraEvent.getCallbackParameters() != null) {
            for (Map.Entry<String, String> entry : sakuraEvent.getCallbackParameters().entrySet()) {
                event.addCallbackParameter(entry.getKey(), entry.getValue());
            }
        }

        // Entries from this map go through addPartnerParameter, not addCallbackParameter.
        if(sakuraEvent.getPartnerMutableParameters() != null) {
            for (Map.Entry<String, String> entry : sakuraEvent.getPartnerMutableParameters().entrySet()) {
                event.addPartnerParameter(entry.getKey(), entry.getValue());
            }
        }

        WLInstance.getInstance().trackEvent(event);
    }


    public static void realNameVerify(final Activity activity) {

        // The whole verification call is posted to the main looper, whichever thread calls this
        // method.
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(()->{

            WLInstance.getInstance().realName(activity, new WLRealNameCallback() {
                @Override
                public void onError(Exception e) {
                    // Each failure schedules a fresh full attempt 30 000 ms later, with no retry
                    // limit, so this repeats until onSuccess or until the activity finishes.
                    Log.d("TAG", "实名认证调用失败。30s后重新调用");
                    // retry the verification after 30 seconds
                    new Handler(Looper.getMainLooper()).postDelayed(()->{
                        // The retry is dropped if the activity is already finishing, which ends
                        // the retry loop.
                        if (activity.isFinishing()) {
                            return;
                        }
                        Log.d(TAG,"重新拉起实名认证");
                        realNameVerify(activity);
                    },30000);
                }

                @Override
                public void onSuccess() {
                    // Success only logs; nothing is returned to the Unity side here.
                    Log.d("TAG", "实名认证调用成功");
                }
            });

        });
    }

}
