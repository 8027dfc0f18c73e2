package com.fenberia.core.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenberia.core.logger.ILogger;
import com.fenberia.core.oaid.WLOaid;

import java.util.HashMap;
import java.util.Map;

/**
 * Device identifiers that may be missing: each is a map with its one key, or null.
 */
public class Reflection {

    /**
     * TelephonyManager.getImei is looked up by name, since it is missing before API 26; it needs
     * READ_PHONE_STATE. Any failure is logged and gives null.
     */
    public static Map<String, String> getImeiParameters(Context context, ILogger logger) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Before API 26 getMethod throws NoSuchMethodException. Errors inside the call, such
            // as a missing permission, arrive wrapped in InvocationTargetException.
            Object imei = TelephonyManager.class.getMethod("getImei").invoke(telephonyManager);
            // A null imei gives null, not a map holding a null value.
            return imei == null ? null : parameters("imei", imei.toString());
        } catch (Exception e) {
            // invoke wraps the method's own exception, so its cause is logged when there is one.
            logger.error("Couldn't read the imei: %s", e.getCause() != null ? e.getCause() : e);
            return null;
        }
    }

    /**
     * The OAID that WLOaid.readOaid has read.
     */
    public static Map<String, String> getOaidParameters(Context context, ILogger logger) {
        // This only reads what WLOaid already holds, and context is not used. The value stays null
        // until readOaid has run.
        String oaid = WLOaid.getOaid();
        if (oaid == null || oaid.length() == 0) {
            logger.info("No oaid on this device");
            return null;
        }
        return parameters("oaid", oaid);
    }

    private static Map<String, String> parameters(String key, String value) {
        // A new map is made on each call, so callers may change it freely.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(key, value);
        return parameters;
    }
}
