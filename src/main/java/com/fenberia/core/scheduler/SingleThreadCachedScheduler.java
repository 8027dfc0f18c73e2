package com.fenberia.core.scheduler;

import com.fenberia.core.util.WLFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one at a time, in submission order, on one daemon thread that ends when idle and is
 * made again for the next task.
 */
public class SingleThreadCachedScheduler implements ThreadExecutor {

    private final ThreadPoolExecutor executor;

    public SingleThreadCachedScheduler(final String name) {
        // Core and max size are both 1 with an unbounded queue. Tasks never overlap, and none is
        // refused for lack of room.
        executor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, name);
            // A daemon thread, so a pending task does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        });
        // Lets even the single core thread end after 10 s idle.
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void submit(final Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                WLFactory.getLogger().error("Task failed: %s", e);
            }
        });
    }
}
