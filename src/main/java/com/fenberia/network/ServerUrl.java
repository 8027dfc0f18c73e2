package com.fenberia.network;

public class ServerUrl {
    /**
     * All login endpoints are paths under this base.
     */
    private static final String LoginBaseUrl = "https://api.login-service.example/api/login/";

    private static final String TrackUrl = "";

    public static String getQuickLogin() {
        return LoginBaseUrl + "quick";
    }

    public static String getTokenLogin() {
        return LoginBaseUrl + "token";
    }

    public static String getRealInfoUrl() {return LoginBaseUrl + "realinfo";
    }

    public static String getRealNameUrl() {
        return LoginBaseUrl + "real";
    }
}
