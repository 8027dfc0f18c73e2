package com.fenberia.core.logger;

import android.util.Log;

/**
 * A message is written when its android.util.Log priority is at least the level's; SUPRESS is
 * above every priority.
 */
public enum LogLevel {
    INFO(Log.INFO),
    ERROR(Log.ERROR),
    /**
     * ASSERT + 1 lies above every Android priority, so even error messages are dropped.
     */
    SUPRESS(Log.ASSERT + 1);

    final int androidLogLevel;

    LogLevel(int androidLogLevel) {
        this.androidLogLevel = androidLogLevel;
    }
}
