package com.fenberia.core.logger;

import android.util.Log;

import java.util.Locale;

/**
 * Writes to android.util.Log under one tag.
 */
public class Logger implements ILogger {

    private static final String TAG = "WLSdk";

    private LogLevel logLevel = LogLevel.INFO;
    private boolean isLocked = false;

    @Override
    public void info(String message, Object... parameters) {
        // Written only at level INFO.
        if (logLevel.androidLogLevel <= Log.INFO) {
            Log.i(TAG, format(message, parameters));
        }
    }

    @Override
    public void error(String message, Object... parameters) {
        // Dropped only at SUPRESS.
        if (logLevel.androidLogLevel <= Log.ERROR) {
            Log.e(TAG, format(message, parameters));
        }
    }

    /**
     * The caller (WLConfig) has already chosen the level for its environment.
     */
    @Override
    public void setLogLevel(LogLevel logLevel, boolean isProduction) {
        // isProduction is not read here. Once the level is locked, every later call is ignored,
        // whichever way it would move the level.
        if (!isLocked) {
            this.logLevel = logLevel;
        }
    }

    @Override
    public void lockLogLevel() {
        isLocked = true;
    }

    /**
     * Locale.US keeps numbers in ASCII digits whatever the device locale is.
     */
    private static String format(String message, Object... parameters) {
        // a message without arguments is written as it is, '%' included
        return parameters.length == 0 ? message : String.format(Locale.US, message, parameters);
    }
}
