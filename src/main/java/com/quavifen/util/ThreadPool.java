/*
 * Subclass of ThreadPoolExecutor that passes its constructor arguments to the superclass unchanged
 * and keeps copies in its own fields. Its beforeExecute, afterExecute and terminated hooks only
 * call the superclass versions.
 */
package com.quavifen.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool extends ThreadPoolExecutor {

    /**
     * These hold the values passed at construction. setCorePoolSize or setMaximumPoolSize change
     * the executor itself but not these copies.
     */
    private int corePoolSize;
    private int maximumPoolSize;
    private long keepAliveTime;
    private TimeUnit timeUnit;
    private BlockingQueue workQueue;

    // 构造函数
    public ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                      TimeUnit timeUnit, BlockingQueue workQueue) {

        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, workQueue);

        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
        this.keepAliveTime = keepAliveTime;
        this.timeUnit = timeUnit;
        this.workQueue = workQueue;

    }

    //任务执行之前执行的方法
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);

    }


    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }


    @Override
    protected void terminated() {
        super.terminated();
    }

}
