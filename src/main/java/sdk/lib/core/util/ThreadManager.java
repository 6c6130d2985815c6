/*
 * Shares one cached thread pool. execute hands each task to it, and the pool makes new threads as
 * needed and reuses idle ones.
 */
package sdk.lib.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程: blocking requests and payment calls run here.
 */
public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
