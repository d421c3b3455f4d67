/*
 * Two shared static pools: runOnMulti for work that may run in parallel, such as the screens'
 * network calls, and runDbThread for tasks that must run one after another.
 */
package com.pribevel.wechatrestore.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks never wait behind
     * each other.
     */
    private static final ExecutorService multiExecutor = Executors.newCachedThreadPool();
    //数据库操作排队在一个线程上
    private static final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    public static void runOnMulti(Runnable runnable) {
        multiExecutor.execute(runnable);
    }

    public static void runDbThread(Runnable runnable) {
        dbExecutor.execute(runnable);
    }
}
