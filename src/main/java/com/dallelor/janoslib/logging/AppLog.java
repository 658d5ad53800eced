package com.dallelor.janoslib.logging;

import com.dallelor.janoslib.system.AssemblyInfoBase;
import com.dallelor.system.JANOS;

/**
 * the application's log, /temp/<application name>.log. each line is also printed on the console.
 */
public class AppLog {

    private static Logger getLog() {
        return Logger.getLogger(AssemblyInfoBase.getName() + ".log");
    }

    public static void info(String s) {
        System.out.println(s);
        getLog().info(s);
    }

    /**
     * logs the line and, when asked, writes it to the system log too
     */
    public static void info(String s, boolean toSystemLog) {
        info(s);
        if (toSystemLog) {
            JANOS.logfile("jniorsys.log", String.format("[%s] %s", AssemblyInfoBase.getName(), s));
        }
    }

    public static void notice(String s) {
        System.out.println(s);
        getLog().vital(s);
    }

    public static void error(String s) {
        System.err.println(s);
        getLog().error(s);
    }

    public static void error(Throwable ex) {
        getLog().error(String.valueOf(ex));
        ex.printStackTrace();
    }

    public static void error(String s, Throwable ex) {
        error(s + ": " + ex);
        ex.printStackTrace();
    }
}
