package com.fenberia.core.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class Utils {

    /**
     * Two nulls are equal; a null and an object are not.
     */
    public static boolean equalObject(Object first, Object second) {
        // For example, equalObject(null, null) is true, while equalObject(null, "") is false.
        if (first == null || second == null) {
            return first == null && second == null;
        }
        return first.equals(second);
    }

    public static int hashObject(Object value) {
        // Gives 0 for null, so a null value hashes consistently with equalObject.
        return value == null ? 0 : value.hashCode();
    }

    public static String getAndroidId(Context context) {
        // May be null where the setting is unset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Wi-Fi MAC address, or null when the device has no Wi-Fi service or gives none.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // On Android 6 and later this gives a fixed placeholder, not the real address.
        return wifiInfo == null ? null : wifiInfo.getMacAddress();
    }
}
