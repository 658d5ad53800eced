/*
 * Holds a global debug switch, ON, which is decided once when the class loads; the print methods
 * write output only while it is set. With an application name, ON comes from the registry key
 * built by is("all"); otherwise every environment variable is printed and a DEBUG variable, if
 * present, sets ON. Any failure during this setup is printed and leaves ON as it stood.
 */
package com.dallelor.janoslib.debug;

import com.dallelor.janoslib.system.Application2;
import com.dallelor.system.JANOS;

import java.util.Enumeration;
import java.util.Hashtable;

public class DEBUG {
    public static boolean ON = false;

    private static String APPLICATION_NAME = "debug";

    static {
        try {
            if (null != Application2.getAppName()) {
                APPLICATION_NAME = Application2.getAppName() + "/" + APPLICATION_NAME;
                // Builds the prefix "appdata/<app>/debug/$", so is(key) reads
                // "appdata/<app>/debug/$key".
                APPLICATION_NAME = "appdata/" + APPLICATION_NAME + "/$";
                ON = is("all");
            } else {
                Hashtable env = JANOS.getCurrentEnvironment();
                System.out.println("Environment size: "+ env.size());
                Enumeration<String> e = env.keys();
                while (e.hasMoreElements()) {
                    String key = e.nextElement();
                    System.out.println(key + ": " + env.get(key).toString().trim());
                }
                
                if (env.containsKey("DEBUG")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text gives false.
                    ON = Boolean.valueOf(env.get("DEBUG").toString().trim());
                }
            }
            
            System.out.println("DEBUG.ON = " + ON);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static boolean is(String debugKey) {
        // Keys are relative to the prefix, and a missing registry value reads as false.
        debugKey = APPLICATION_NAME + debugKey;
        boolean returnValue = JANOS.getRegistryBoolean(debugKey, false);
        return returnValue;
    }

    public static void print(String string) {
        if (ON) {
            System.out.print(string);
        }
    }

    public static void println(String string) {
        if (ON) {
            System.out.println(string);
        }
    }

    public static void throwException() {
        throw new RuntimeException();
    }

    public static void throwException(String message) {
        throw new RuntimeException(message);
    }

    public static void set(boolean b) {
        DEBUG.ON = b;
    }
}
