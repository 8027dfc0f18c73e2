package com.fenberia.network;

/**
 * The servers' addresses. The JVM system properties fenberia.login.url (the login base) and
 * fenberia.track.url (the event endpoint), when set, replace the given ones.
 */
public class ServerUrl {
    /**
     * All login endpoints are paths under this base.
     */
    private static final String LoginBaseUrl = "https://api.login-service.example/api/login/";

    private static final String TrackUrl = "https://track.event-service.example/api/track/v1/event/android";

    public static String getQuickLogin() {
        return getLoginBaseUrl() + "quick";
    }

    public static String getTokenLogin() {
        return getLoginBaseUrl() + "token";
    }

    public static String getRealInfoUrl() {return getLoginBaseUrl() + "realinfo";
    }

    public static String getRealNameUrl() {
        return getLoginBaseUrl() + "real";
    }

    public static String getTrackUrl() {
        return System.getProperty("fenberia.track.url", TrackUrl);
    }

    private static String getLoginBaseUrl() {
        return System.getProperty("fenberia.login.url", LoginBaseUrl);
    }
}
