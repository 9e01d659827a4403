package com.syvitia.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理类：一个全局的固定大小线程池。Tasks run off the main thread; callers post their UI work
 * back through their own Handlers.
 */
public class ThreadPoolManager {

    private static final int POOL_SIZE = 5;

    private static ThreadPoolManager mInstance;

    private ExecutorService mExecutor;

    private ThreadPoolManager() {
        mExecutor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadPoolManager();
        }
        return mInstance;
    }

    /**
     * 添加任务，由线程池中的空闲线程执行
     */
    public void addTask(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
