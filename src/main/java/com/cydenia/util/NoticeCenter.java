package com.cydenia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Notices by name inside the process: observers are called on the posting thread.
 */
public final class NoticeCenter {

    public interface Observer {
        void update(String name, Object data);
    }

    private static final NoticeCenter sInstance = new NoticeCenter();

    /**
     * Guarded by this. post works on a copy taken under the lock.
     */
    private final HashMap<String, List<Observer>> mObservers = new HashMap<String, List<Observer>>();

    private NoticeCenter() {
    }

    public static NoticeCenter getInstance() {
        return sInstance;
    }

    public synchronized void addObserver(String name, Observer observer) {
        List<Observer> list = mObservers.get(name);
        if (list == null) {
            // The list is made even when observer is null. A post to that name then finds it empty
            // and calls no one.
            list = new ArrayList<Observer>(2);
            mObservers.put(name, list);
        }
        // An observer is added once per name; adding it again is ignored.
        if (observer != null && !list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(String name, Observer observer) {
        List<Observer> list = mObservers.get(name);
        if (list != null) {
            list.remove(observer);
            if (list.isEmpty()) {
                // The name is dropped along with its last observer, so removal leaves no empty
                // lists.
                mObservers.remove(name);
            }
        }
    }

    public void post(String name, Object data) {
        List<Observer> list;
        synchronized (this) {
            list = mObservers.get(name);
            if (list == null) {
                return;
            }
            // a copy, so an observer may remove itself while it is called
            list = new ArrayList<Observer>(list);
        }
        // Called outside the lock, so an observer may post, add or remove without deadlock. One
        // added during a post is not called by it, and an exception from an observer stops the
        // rest.
        for (Observer observer : list) {
            observer.update(name, data);
        }
    }

    public void postNotice(String name, JSONObject data) {
        post(name, data);
    }

    public synchronized void clearObservers() {
        mObservers.clear();
    }
}
