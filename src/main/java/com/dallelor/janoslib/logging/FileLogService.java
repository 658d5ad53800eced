/*
 * Keeps a list of logs and, on a daemon thread, checks them every 100 ms and flushes each one
 * whose next flush time has passed.
 */
package com.dallelor.janoslib.logging;

import java.util.Vector;

/**
 * flushes the file logs in the background
 */
public class FileLogService implements Runnable {
    private static final Vector<Logger> LOGS = new Vector<Logger>();
    private static Thread ServiceThread;

    public static synchronized void start() {
        // Calling start more than once still makes one thread and one shutdown hook.
        if (null == ServiceThread) {
            ServiceThread = new Thread(new FileLogService(), "FileLogService");
            ServiceThread.setDaemon(true);
            ServiceThread.start();
            // what is still waiting is written when the program ends
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                public void run() {
                    // Long.MAX_VALUE makes every log due, and FileLog returns from flush at once
                    // when its buffer is empty.
                    flushAll(Long.MAX_VALUE);
                }
            }));
        }
    }

    /**
     * FileLog calls this once for each log it creates.
     */
    static void add(Logger logger) {
        LOGS.addElement(logger);
    }

    @Override
    public void run() {
        for (;;) {
            flushAll(System.currentTimeMillis());
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    private static void flushAll(long now) {
        for (int i = 0; i < LOGS.size(); i++) {
            Logger logger = LOGS.elementAt(i);
            if (logger.getNextFlushTime() <= now) {
                logger.flush();
            }
        }
    }
}
