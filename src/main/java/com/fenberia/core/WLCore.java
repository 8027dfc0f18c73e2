package com.fenberia.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The SDK's own facts and the host app's channel.
 */
public class WLCore {

    /**
     * Name of the &lt;meta-data&gt; in the host app's &lt;application&gt; that holds its channel.
     */
    public static final String CHANNEL_KEY = "WL_CHANNEL";

    private static final String SDK_VERSION = "1.0.0";

    private static WLCore instance = null;

    private String deepLink;

    /**
     * Lazily made once; synchronized so two first callers get the same instance.
     */
    public static synchronized WLCore getInstance() {
        if (instance == null) {
            instance = new WLCore();
        }
        return instance;
    }

    /**
     * Null when the app names no channel. A numeric value is returned as text.
     */
    public String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all. get is used
            // rather than getString because a manifest value made only of digits is stored as a
            // number.
            Object channel = info.metaData == null ? null : info.metaData.get(CHANNEL_KEY);
            return channel == null ? null : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so this should not happen; it still gives null.
            return null;
        }
    }

    /**
     * Kept only in memory, and null until set.
     */
    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
