package com.fenberia.core.logger;

/**
 * The SDK's log. Messages are String.format patterns when arguments follow.
 */
public interface ILogger {

    /**
     * When parameters follow, a literal '%' in the message must be doubled.
     */
    void info(String message, Object... parameters);

    void error(String message, Object... parameters);

    void setLogLevel(LogLevel logLevel, boolean isProduction);

    /**
     * After this call setLogLevel changes nothing.
     */
    void lockLogLevel();
}
