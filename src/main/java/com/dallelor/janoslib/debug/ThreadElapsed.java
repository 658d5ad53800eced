/*
 * Produces log prefixes of the form "name, elapsedMs, ", measured from start times kept per thread
 * or per name in two static tables, each guarded by its own lock. getElapsed records a start time
 * on first use, so the first call for a thread or name reports about 0. Entries are only replaced,
 * never removed.
 */
package com.dallelor.janoslib.debug;

import java.util.Hashtable;

public class ThreadElapsed {

    private static final Hashtable<Thread, Long> START_TIMES_BY_THREAD = new Hashtable<>();
    private static final Hashtable<String, Long> START_TIMES_BY_NAME = new Hashtable<>();


    public static void setStartTime() {
        setStartTime(Thread.currentThread());
    }


    /**
     * Overwrites any earlier start time, which restarts that thread's count.
     */
    public static void setStartTime(Thread thread) {
        synchronized (START_TIMES_BY_THREAD) {
            System.out.println(String.format("set start time for %s", thread.getName()));
            START_TIMES_BY_THREAD.put(thread, System.currentTimeMillis());
        }
    }


    public static String getElapsed() {

        synchronized (START_TIMES_BY_THREAD) {

            // get current thread
            Thread thread = Thread.currentThread();

            // if thread doesn't have a start time, add it
            if (false == START_TIMES_BY_THREAD.containsKey(thread)) {
                // The nested lock on the same table is allowed because Java monitors are
                // reentrant.
                setStartTime(thread);
            }

            // calculate elapsed
            long now = System.currentTimeMillis();
            long elapsedSinceStart = now - START_TIMES_BY_THREAD.get(thread).longValue();
            return String.format("%s, %d, ", thread.getName(), elapsedSinceStart);
        }
    }


    public static void setStartTime(String name) {
        synchronized (START_TIMES_BY_NAME) {
            System.out.println(String.format("set start time for %s", name));
            START_TIMES_BY_NAME.put(name, System.currentTimeMillis());
        }
    }


    /**
     * Hashtable rejects null keys, so a null name throws NullPointerException.
     */
    public static String getElapsed(String name) {

        synchronized (START_TIMES_BY_NAME) {

            // if name doesn't have a start time, add it
            if (false == START_TIMES_BY_NAME.containsKey(name)) {
                setStartTime(name);
            }

            // calculate elapsed
            long now = System.currentTimeMillis();
            long elapsedSinceStart = now - START_TIMES_BY_NAME.get(name).longValue();
            return String.format("%s, %d, ", name, elapsedSinceStart);
        }
    }
}
