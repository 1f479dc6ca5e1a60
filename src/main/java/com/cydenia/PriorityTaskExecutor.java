package com.cydenia;

import com.cydenia.http.HttpRequestUtil;
import com.cydenia.util.ErrorLogger;

import java.util.PriorityQueue;

/**
 * Runs tasks on up to maxPoolSize worker threads, higher priority level first (a request's
 * level; 0 for other tasks), in order of submission within a level. submit refuses a task when
 * queueCapacity tasks are already waiting.
 */
public final class PriorityTaskExecutor {

    /**
     * Created on first use under the class lock; every caller shares the one queue and pool.
     */
    private static PriorityTaskExecutor sInstance;

    private final PriorityQueue<Entry> mWaiting = new PriorityQueue<Entry>();
    private int mMaxPoolSize = 4;
    private int mQueueCapacity = 64;
    private int mWorkers;
    private int mBusy;
    private long mSequence;

    /**
     * The level is read once at construction, so changing a request's level after submit does not
     * reorder it.
     */
    private static final class Entry implements Comparable<Entry> {
        final Runnable mTask;
        final int mLevel;
        final long mSequence;

        Entry(Runnable task, long sequence) {
            mTask = task;
            mLevel = task instanceof HttpRequestUtil ? ((HttpRequestUtil) task).getPriorityLevel() : 0;
            mSequence = sequence;
        }

        @Override
        public int compareTo(Entry other) {
            // Higher level sorts first; within a level the lower sequence runs first.
            // PriorityQueue alone does not keep submission order.
            return mLevel != other.mLevel ? Integer.compare(other.mLevel, mLevel) : Long.compare(mSequence, other.mSequence);
        }
    }

    private PriorityTaskExecutor() {
    }

    public static synchronized PriorityTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new PriorityTaskExecutor();
        }
        return sInstance;
    }

    public synchronized boolean submit(Runnable task) {
        if (mWaiting.size() >= mQueueCapacity) {
            return false;
        }
        mWaiting.add(new Entry(task, mSequence++));
        startWorkers();
        return true;
    }

    public synchronized boolean setMaxPoolSize(int size) {
        if (size < 1) {
            return false;
        }
        mMaxPoolSize = size;
        startWorkers();
        return true;
    }

    public synchronized boolean setQueueCapacity(int size) {
        if (size < 1) {
            return false;
        }
        mQueueCapacity = size;
        return true;
    }

    private void startWorkers() {
        // Starts a thread only while idle workers are fewer than waiting tasks and the cap allows.
        // Example: 2 workers, 1 busy, 3 waiting gives 1 idle, so one more starts.
        while (mWorkers < mMaxPoolSize && mWorkers - mBusy < mWaiting.size()) {
            mWorkers++;
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "PriorityTaskExecutor");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void work() {
        Runnable task = null;
        while (true) {
            synchronized (this) {
                // A non-null task means the previous pass ran one, so this worker is idle again.
                if (task != null) {
                    mBusy--;
                }
                // A worker also leaves when setMaxPoolSize shrank the pool, but only after its
                // current task ends.
                if (mWaiting.isEmpty() || mWorkers > mMaxPoolSize) {
                    mWorkers--;
                    return;
                }
                task = mWaiting.poll().mTask;
                mBusy++;
            }
            try {
                task.run();
            } catch (Throwable e) {
                ErrorLogger.logException(PriorityTaskExecutor.class, "task", e);
            }
        }
    }
}
