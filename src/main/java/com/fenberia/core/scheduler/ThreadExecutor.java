/*
 * Contract for handing a task off to run later; SingleThreadCachedScheduler runs such tasks one at
 * a time.
 */
package com.fenberia.core.scheduler;

public interface ThreadExecutor {

    void submit(Runnable task);
}
