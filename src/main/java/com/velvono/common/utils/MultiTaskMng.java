package com.velvono.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the UI thread on a shared pool; callers post UI work back themselves.
 */
public class MultiTaskMng {
    private static final String TAG = "MultiTaskMng";
    private static ExecutorService s_executor = Executors.newCachedThreadPool();

    public static void execute(IdentityTask task) {
        MLOG.i(TAG, "execute " + task.mIdentity);
        s_executor.execute(task);
    }

    /**
     * A task named by its identity (a key, a url, a class name), which shows in the log.
     */
    public abstract static class IdentityTask implements Runnable {
        private String mIdentity;

        public IdentityTask(String identity) {
            mIdentity = identity;
        }
    }
}
