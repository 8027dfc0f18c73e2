package com.fenberia.network;

import com.fenberia.track.WLConfig;
import com.fenberia.track.WLInstance;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base of every login request. Gson sends the fields below and the subclass's; url and method are
 * transient, so they stay out of the JSON body.
 */
public abstract class ApiRequestData {
    private transient String url;
    private transient String method;

    protected String appid;
    protected String os;
    protected String timestamp;
    protected String sign;
    /**
     * No advertising-id service is available, so gaid is sent empty.
     */
    protected String gaid = "";

    public ApiRequestData(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Names of the fields that are signed, in signing order.
     */
    protected abstract String[] params();

    /**
     * Fills appid, os and timestamp, then signs: sign is the lower-case hex MD5 of "name=value&" for
     * each field params() names (sign itself left out, a null value as empty), then "key=" and the
     * app secret.
     */
    public void create() throws NoSuchAlgorithmException {
        WLConfig config = WLInstance.getInstance().getWLConfig();
        this.appid = config.getAppId();
        this.os = "android";
        // Seconds since the epoch; for example 1700000000123 ms gives "1700000000".
        this.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        StringBuilder builder = new StringBuilder();
        // A name with no field in the class chain signs as empty, just like a null value.
        for (String name : params()) {
            // Leaving sign out keeps a second create() call from signing the previous sign value.
            if (!name.equals("sign")) {
                builder.append(name).append('=').append(fieldValue(name)).append('&');
            }
        }
        // No '&' comes before key. A token login signs
        // "appid=A&token=T&timestamp=S&os=android&key=K".
        builder.append("key=").append(config.getAppSecret());
        byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
        // signum 1 keeps the number positive. %032x restores the leading zeros that BigInteger
        // drops, so sign is always 32 characters.
        this.sign = String.format("%032x", new BigInteger(1, digest));
    }

    private String fieldValue(String name) {
        // The walk starts at the runtime class, so fields of both the subclass and this class are
        // found.
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Needed because the fields are protected or private.
                field.setAccessible(true);
                Object value = field.get(this);
                return value == null ? "" : value.toString();
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                return "";
            }
        }
        return "";
    }
}
