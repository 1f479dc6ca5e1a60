package com.cydenia;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tracks that failed (with needCache) and submits them again when a later track
 * succeeds; destroy drops them.
 */
public final class TaskManager {

    private static TaskManager sInstance;

    private final List<Runnable> mFailedTasks = new ArrayList<Runnable>();

    private TaskManager() {
    }

    public static synchronized TaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new TaskManager();
        }
        return sInstance;
    }

    public synchronized void addFailedTask(Runnable task) {
        mFailedTasks.add(task);
    }

    /**
     * The list is copied and cleared under the lock, then submitted outside it. A task refused by
     * a full queue goes back on the list for the next call.
     */
    public void submitFailedTasks() {
        List<Runnable> tasks;
        synchronized (this) {
            tasks = new ArrayList<Runnable>(mFailedTasks);
            mFailedTasks.clear();
        }
        for (Runnable task : tasks) {
            if (!PriorityTaskExecutor.getInstance().submit(task)) {
                addFailedTask(task);
            }
        }
    }

    public synchronized void destroy() {
        mFailedTasks.clear();
    }
}
