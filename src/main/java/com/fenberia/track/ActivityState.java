package com.fenberia.track;

/**
 * What ActivityHandler counts while it runs.
 */
public class ActivityState {

    /**
     * Events tracked since the handler started.
     */
    int eventCount = 0;
}
