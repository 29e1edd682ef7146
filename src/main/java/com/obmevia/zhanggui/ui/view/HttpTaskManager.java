/*
 * Process-wide singleton that runs tasks on a static pool of eight threads; the returned Futures
 * are discarded, so callers get no result or exception back.
 */
package com.obmevia.zhanggui.ui.view;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpTaskManager {

    private static final ExecutorService POOL = Executors
            .newFixedThreadPool(8);

    private static final HttpTaskManager MANAGER = new HttpTaskManager();

    private HttpTaskManager() {

    }

    public static HttpTaskManager getInstance() {
        return MANAGER;
    }

    public void submit(Runnable runnable) {
        /* 通过POOL提交执行一个task */
        POOL.submit(runnable);
    }

    public void submit(Callable<?> callable) {
        /* 通过POOL提交执行一个task */
        POOL.submit(callable);
    }

    /**
     * The pool is static and never recreated, so shutdown stops new tasks for every getInstance
     * user.
     */
    public void shutdown(){
        POOL.shutdown();
    }
}
