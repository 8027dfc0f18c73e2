/*
 * Process-wide singleton that forwards the app's events to an ActivityHandler built from a
 * WLConfig. onCreate must run first: it reads the OAID, copies its start flags into the config,
 * creates the handler and tracks an app_open event. trackEvent, getSSid and the ad helpers all go
 * through that handler. Channel, deep link and SDK version calls delegate to WLCore, and realName
 * chains a quick login into the real-name flow.
 */
package com.fenberia.track;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fenberia.core.WLCore;
import com.fenberia.core.device.DeviceInfo;
import com.fenberia.core.logger.ILogger;
import com.fenberia.core.oaid.WLOaid;
import com.fenberia.core.util.WLFactory;
import com.fenberia.login.LoginHttp;
import com.fenberia.login.WLRealNameCallback;
import com.fenberia.login.WLRealNameManager;
import com.fenberia.login.data.LoginCallback;
import com.fenberia.login.data.LoginResponseData;
import com.fenberia.track.listener.IActivityHandler;

import java.util.Map;

import org.json.JSONObject;

public final class WLInstance {
    private static WLInstance instance = null;
    /**
     * Pushed into the config by onCreate before the handler is built.
     */
    private Boolean startEnabled = null;
    private boolean startOffline = false;
    private boolean hasLogin = false;
    private boolean hasPay = false;

    private IActivityHandler activityHandler;
    private WLConfig config;
    private DeviceInfo deviceInfo;
    private String deepLink;

    private WLInstance() {

    }

    public void onCreate(final WLConfig config) {
        if (config == null) {
            getLogger().error("YHConfig missing");
            return;
        }

        // A second onCreate is rejected once the handler exists, so the first config wins.
        if (activityHandler != null) {
            getLogger().error("YHConfig already initialized");
            return;
        }

        // 在这里去调用 oaid 功能
        WLOaid.readOaid(config.context);

        config.startEnabled = startEnabled;
        config.startOffline = startOffline;

        // The config is stored before the handler is created. sendAppOpen runs last because
        // trackEvent needs activityHandler to be set.
        this.config = config;
        activityHandler = ActivityHandler.getInstance(config);
        sendAppOpen();
    }

    private void sendAppOpen() {
        WLEvent appOpen = new WLEvent("app_open");
        WLInstance.getInstance().trackEvent(appOpen);
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized WLInstance getInstance() {
        if (instance == null) {
            instance = new WLInstance();
        }
        return instance;
    }

    public String getSSid() {
        return activityHandler.getSSid();
    }


    /**
     * Requires onCreate to have run first; before that, activityHandler is null and this call
     * throws.
     */
    public void trackEvent(WLEvent event) {
        Log.d("WLInstance", "trackEvent " + event.eventName);
        activityHandler.trackEvent(event);
    }

    private ILogger getLogger() {
        return WLFactory.getLogger();
    }


    public WLConfig getWLConfig() {
        return config;
    }

    public DeviceInfo getDeviceInfo(){
        // DeviceInfo is built lazily and cached. Calling this before onCreate throws a
        // NullPointerException because config is still null.
        if(deviceInfo == null){
            deviceInfo = new DeviceInfo(config.context,"");
        }
        return deviceInfo;
    }

    public JSONObject getAppTag(Context context) {
        // Shares the cached deviceInfo with getDeviceInfo, so whichever method runs first decides
        // which context builds it.
        if(deviceInfo == null){
            deviceInfo = new DeviceInfo(context,"");
        }
        return deviceInfo.appTag;
    }

    /**
     * this is your Activity in Android.
     * **/
    public void realName(Activity activity,WLRealNameCallback callback) {
        //快速登录
        LoginHttp.Instance().quickLogin(new LoginCallback() {
            // The real-name screen starts only after quick login succeeds. A login error is
            // wrapped in an Exception carrying its message, and a null callback is skipped in both
            // paths.
            @Override
            public void onSuccess(LoginResponseData data) {
                //拉起实名
                WLRealNameManager.getInstance().start(activity);
                if(callback!=null)
                    callback.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                if(callback!=null)
                    callback.onError(new Exception(msg));
            }
        });
    }

    public String getChannel(Context context) {
        return WLCore.getInstance().getChannel(context);
    }

    public void setDeepLink(String deepLink) {
        WLCore.getInstance().setDeepLink(deepLink);
    }

    public String getDeepLink() {
        return WLCore.getInstance().getDeepLink();
    }

    public String getSdkVersion() {
        return WLCore.getInstance().getSdkVersion();
    }


    /**
     * Each ad helper only picks the event name, for example on_reward for onReward, and hands off
     * to onAd.
     */
    public void onReward(String providerName,Map<String,String> map){
        onAd(providerName,"on_reward",map);
    }

    public void onInter(String providerName,Map<String,String> map){
        onAd(providerName,"on_inter",map);
    }

    public void onBanner(String providerName,Map<String,String> map){
        onAd(providerName,"on_banner",map);
    }

    public void onSplash(String providerName,Map<String,String> map){
        onAd(providerName,"on_splash",map);
    }

    public void onNative(String providerName,Map<String,String> map){
        onAd(providerName,"on_native",map);
    }

    public void onResume(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onStart(Activity activity) {

    }

    /**
     * Copies every map entry into callback parameters, then adds type with the provider name. For
     * example, onBanner("x", {slot=1}) tracks on_banner with slot=1 and type=x. A null map throws
     * at the loop.
     */
    private void onAd(String providerName,String adName, Map<String, String> map) {
        WLEvent wlEvent = new WLEvent(adName);
        for (String key : map.keySet()) {
            wlEvent.addCallbackParameter(key, map.get(key));
        }
        wlEvent.addCallbackParameter("type", providerName);
        trackEvent(wlEvent);
    }
}
