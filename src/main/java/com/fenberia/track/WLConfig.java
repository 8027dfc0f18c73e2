/*
 * Collects the settings an app passes at startup: the context, app id and secret, the environment,
 * and optional extras set through setters. Every constructor funnels into init, which first sets
 * the shared logger's level and then stores the application context next to the caller's original
 * context. Fields are package-private, so other classes in this package, such as WLInstance, read
 * and write them directly.
 */
package com.fenberia.track;

import android.content.Context;

import com.fenberia.core.logger.ILogger;
import com.fenberia.core.logger.LogLevel;
import com.fenberia.core.util.WLFactory;

public class WLConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";
    Context context;
    String appId;
    String appSecret;
    ILogger logger;
    String environment;
    String secretId;
    // 注意，这两个东西必须是boolean值， null, false, true, 有去判断的地方
    Boolean startEnabled;
    boolean startOffline;
    String sdkPrefix;

    /**
     * Boxed so it stays null until setDelayStart is called.
     */
    Double delayStart;
    Context activityContext;
    String userAgent;
    String externalDeviceId;
    String processName;


    /**
     * Defaults to production, no secret and no log suppression, so the log level ends up INFO.
     */
    public WLConfig(Context context, String appId) {
        init(context, appId, null, ENVIRONMENT_PRODUCTION, false);
    }

    public WLConfig(Context context, String appId, String appSecret) {
        init(context, appId, appSecret, ENVIRONMENT_PRODUCTION, false);
    }

    public WLConfig(Context context, String appId, String appSecret, String environment) {
        init(context, appId, appSecret, environment, false);
    }

    public WLConfig(Context context,
                    String appId,
                    String appSecret,
                    String environment,
                    boolean suppressLogsInRelease)
    {
        init(context, appId, appSecret, environment, suppressLogsInRelease);
    }

    private void init(Context context,
                      String appId,
                      String appSecret,
                      String environment,
                      boolean suppressLogsInRelease)
    {
        logger = WLFactory.getLogger();
        // Logs are suppressed only when suppression is requested and the environment is
        // production. For example, suppressLogsInRelease true with sandbox still gives INFO.
        if (suppressLogsInRelease && ENVIRONMENT_PRODUCTION.equals(environment)) {
            setLogLevel(LogLevel.SUPRESS, environment);
        } else {
            setLogLevel(LogLevel.INFO, environment);
        }

        // The caller's context is kept as activityContext, while the field context gets the
        // application context. With a null context both stay null.
        if (context != null) {
            activityContext = context;
            context = context.getApplicationContext();
        }
        this.context = context;
        this.appId = appId;
        this.environment = environment;
        this.appSecret = appSecret;
    }

    /**
     * Reuses the environment stored by init, so the logger keeps being told whether this is
     * production.
     */
    public void setLogLevel(LogLevel logLevel)
    {
        setLogLevel(logLevel, this.environment);
    }

    public void setSdkPrefix(String sdkPrefix) {
        this.sdkPrefix = sdkPrefix;
    }

    public void setProcessName(String processName)
    {
        this.processName = processName;
    }

    public void setDelayStart(double delayStart)
    {
        this.delayStart = delayStart;
    }

    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }

    public void setExternalDeviceId(String externalDeviceId)
    {
        this.externalDeviceId = externalDeviceId;
    }

    private void setLogLevel(LogLevel logLevel, String environment) {
        // The second argument tells the logger whether the environment is production.
        logger.setLogLevel(logLevel, ENVIRONMENT_PRODUCTION.equals(environment));
    }

    public Context getActivityContext() {
        return activityContext;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
