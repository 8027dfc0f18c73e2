package com.fenberia.core.oaid;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's OAID, read once from the system setting "pps_oaid" (Settings.Global) where the
 * device keeps one; no vendor OAID SDK is used. A device without it leaves the OAID null.
 */
public class WLOaid {

    private static final String OAID_SETTING = "pps_oaid";

    private static boolean read = false;
    private static String oaid = null;

    /**
     * getOaid shares this lock, so it never returns while a read is half done.
     */
    public static synchronized void readOaid(Context context) {
        if (read) {
            return;
        }
        // read is set before the lookup, so the setting is asked for only once, even when it is
        // absent and oaid stays null.
        read = true;
        oaid = Settings.Global.getString(context.getContentResolver(), OAID_SETTING);
    }

    public static synchronized String getOaid() {
        return oaid;
    }
}
