/*
 * Creates the shared Logger lazily on the first getLogger call. The method is synchronized, so
 * concurrent first callers all get the same instance.
 */
package com.fenberia.core.util;

import com.fenberia.core.logger.ILogger;
import com.fenberia.core.logger.Logger;

/**
 * Hands out the SDK's shared objects.
 */
public class WLFactory {

    private static ILogger logger = null;

    public static synchronized ILogger getLogger() {
        if (logger == null) {
            logger = new Logger();
        }
        return logger;
    }
}
