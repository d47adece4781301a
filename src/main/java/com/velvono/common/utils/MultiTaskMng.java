package com.velvono.common.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the UI thread on a shared pool; callers post UI work back themselves. Tasks that
 * share an identity run one after another, in the order given; other identities run beside them.
 */
public class MultiTaskMng {
    private static final String TAG = "MultiTaskMng";
    /**
     * The pool adds threads as needed, so different identities never wait for each other.
     */
    private static ExecutorService s_executor = Executors.newCachedThreadPool();
    /** The tasks waiting behind the running one, per identity; an identity is here while one runs. */
    private static final HashMap<String, LinkedList<IdentityTask>> s_waiting = new HashMap<String, LinkedList<IdentityTask>>();

    public static void execute(IdentityTask task) {
        MLOG.i(TAG, "execute " + task.mIdentity);
        synchronized (s_waiting) {
            // A key here means a task of that identity is running, so this one queues behind it.
            if (s_waiting.containsKey(task.mIdentity)) {
                s_waiting.get(task.mIdentity).add(task);
                return;
            }
            // An empty list marks the identity as running.
            s_waiting.put(task.mIdentity, new LinkedList<IdentityTask>());
        }
        // Started outside the lock, so the lock is never held while queueing work.
        start(task);
    }

    private static void start(final IdentityTask task) {
        s_executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    IdentityTask next;
                    synchronized (s_waiting) {
                        // Poll and remove happen under the same lock as execute, so a task added
                        // meanwhile is never left queued with nothing running.
                        next = s_waiting.get(task.mIdentity).poll();
                        if (next == null) {
                            s_waiting.remove(task.mIdentity);
                        }
                    }
                    if (next != null) {
                        start(next);
                    }
                }
            }
        });
    }

    /**
     * A task named by its identity (a key, a url, a class name), which shows in the log.
     */
    public abstract static class IdentityTask implements Runnable {
        /**
         * Used as the HashMap key: equal strings share one queue.
         */
        private String mIdentity;

        public IdentityTask(String identity) {
            mIdentity = identity;
        }
    }
}
