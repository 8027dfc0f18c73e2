/*
 * Collects the app's package and version facts, the SDK version string, and the device's OS,
 * model, locale and Android ID into public fields, once, when constructed. PackageBuilder reads
 * these fields into each event body it builds. The Build and Locale values are taken at
 * construction, so a later locale change does not reach an existing instance.
 */
package com.fenberia.core.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenberia.core.WLCore;
import com.fenberia.core.util.Utils;
import com.fenberia.core.util.WLFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device and app facts sent with each event.
 */
public class DeviceInfo {

    public String packageName;
    public String appVersion;
    public int appVersionCode;
    /**
     * The SDK version, after "prefix@" when a prefix is set.
     */
    public String clientSdk;
    public String osName = "android";
    public String osVersion = Build.VERSION.RELEASE;
    public int apiLevel = Build.VERSION.SDK_INT;
    public String deviceName = Build.MODEL;
    public String deviceManufacturer = Build.MANUFACTURER;
    public String language = Locale.getDefault().getLanguage();
    public String androidId;
    /**
     * The app's own identity: package_name, version_name and version_code.
     */
    public JSONObject appTag = new JSONObject();

    public DeviceInfo(Context context, String sdkPrefix) {
        packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is missing, appVersion stays null and appVersionCode stays 0.
            // Construction goes on, and the null version_name is then left out of appTag.
            WLFactory.getLogger().error("No package info for %s", packageName);
        }
        String sdkVersion = WLCore.getInstance().getSdkVersion();
        clientSdk = sdkPrefix == null || sdkPrefix.length() == 0 ? sdkVersion : sdkPrefix + "@" + sdkVersion;
        androidId = Utils.getAndroidId(context);
        try {
            appTag.put("package_name", packageName);
            appTag.put("version_name", appVersion);
            appTag.put("version_code", appVersionCode);
        } catch (JSONException e) {
            WLFactory.getLogger().error("App tag failed: %s", e.getMessage());
        }
    }
}
