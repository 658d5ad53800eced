package com.dallelor.janoslib.system;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * the life of an application: refuse a second running instance when the application asks for
 * that, then start its watchdog, initialize it and run it
 */
public abstract class JanosApplication {
    // held while the application runs, so a second instance finds it taken
    private static FileLock InstanceLock;

    public abstract boolean shouldPreventDuplicateInstance();

    public abstract void initWatchdog();

    public abstract void init(String args[]);

    public abstract void run() throws InterruptedException;

    public static void exec(JanosApplication app, AssemblyInfoBase assemblyInfo, String args[]) throws Exception {
        if (app.shouldPreventDuplicateInstance() && !lockInstance(AssemblyInfoBase.getName())) {
            throw new IllegalStateException(AssemblyInfoBase.getName() + " is already running");
        }
        app.initWatchdog();
        app.init(args);
        app.run();
    }

    private static boolean lockInstance(String name) throws IOException {
        FileChannel channel = FileChannel.open(Paths.get("/temp", name + ".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        try {
            InstanceLock = channel.tryLock();
        } catch (OverlappingFileLockException ex) {
            // this JVM holds it already
            return false;
        }
        return null != InstanceLock;
    }
}
