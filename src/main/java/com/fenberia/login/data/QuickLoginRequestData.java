/*
 * Builds the request body for the quick-login POST by collecting device identifiers when it is
 * constructed. Each identifier comes from a Reflection or Utils lookup against the activity
 * context held by the WLInstance config. A missing map or a null value is turned into an empty
 * string, so none of the four identifier fields is null right after construction. params()
 * supplies the ordered list of parameter names handed to ApiRequestData.
 */
package com.fenberia.login.data;

import android.content.Context;

import com.fenberia.core.device.Reflection;
import com.fenberia.core.util.Utils;
import com.fenberia.core.util.WLFactory;
import com.fenberia.network.ApiRequestData;
import com.fenberia.network.ServerUrl;
import com.fenberia.track.WLInstance;

import java.util.Map;

public class QuickLoginRequestData extends ApiRequestData {
    protected String imei;
    protected String oaid;
    protected String android_id;
    protected String mac;

    public QuickLoginRequestData() {
        super(ServerUrl.getQuickLogin(), "POST");
        // The context comes from the shared WLInstance config at construction time, and every
        // device lookup below uses this one context.
        Context context = WLInstance.getInstance().getWLConfig().getActivityContext();

        Map<String,String> imeiMap = Reflection.getImeiParameters(context, WLFactory.getLogger());
        // A null map means the lookup gave nothing, so imei falls back to "" instead of being left
        // null.
        if (imeiMap == null) {
            imei = "";
        }
        else {
            // A map that lacks the "imei" key also yields "", so both missing cases end up the
            // same.
            imei = imeiMap.get("imei") != null ? imeiMap.get("imei") : "";
        }

        android_id = Utils.getAndroidId(context);
        // Normalized to "" so the field is never null.
        android_id = android_id == null ? "" : android_id;
        mac = Utils.getMacAddress(context);
        // Normalized to "" first, so the equalsIgnoreCase call below cannot throw on a null MAC.
        mac = mac == null ? "" : mac;
        // placeholder MAC reported by newer Android versions
        if (mac.equalsIgnoreCase("02:00:00:00:00:00")) {
            mac = "";
        }
        Map<String,String> oaidParameters = Reflection.getOaidParameters(context, WLFactory.getLogger());
        // This is null when the map is null or lacks "oaid"; the next line maps both cases to "".
        this.oaid = oaidParameters == null ? null :  oaidParameters.get("oaid");
        oaid = oaid == null ? "" : oaid;
    }

    public String getImei() {
        return imei;
    }

    /**
     * Setters store the value as given, so a caller can put null back into a field that the
     * constructor had normalized.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * os is not declared here and comes from ApiRequestData.
     */
    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    @Override
    protected String[] params() {
        return new String[]{"appid", "os", "imei", "android_id","mac", "timestamp", "gaid"};
    }
}
