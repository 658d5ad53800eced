package com.dallelor.system;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Stand-in for the JANOS runtime's system calls: the registry (in memory, keys case-insensitive,
 * seeded from the JVM's system properties that look like registry paths), the system log files
 * and the controller's digital input and output states.
 */
public class JANOS {
    private static final long START_TIME = System.currentTimeMillis();
    private static final TreeMap<String, String> REGISTRY = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private static volatile int InputStates = 0;
    private static volatile int OutputStates = 0;

    static {
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.contains("/")) {
                REGISTRY.put(key, System.getProperty(key));
            }
        }
    }

    public static long uptimeMillis() {
        return System.currentTimeMillis() - START_TIME;
    }

    /**
     * appends a line to a system log file, names without a folder go under /temp
     */
    public static void logfile(String filename, String line) {
        String path = filename.contains("/") ? filename : "/temp/" + filename;
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(String.format("%tD %<tT.%<tL, %s\r\n", System.currentTimeMillis(), line));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static String getRegistryString(String key, String defaultValue) {
        synchronized (REGISTRY) {
            return REGISTRY.containsKey(key) ? REGISTRY.get(key) : defaultValue;
        }
    }

    public static int getRegistryInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getRegistryString(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static double getRegistryDouble(String key, double defaultValue) {
        try {
            return Double.parseDouble(getRegistryString(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * the names of the keys and folders directly under the given folder
     */
    public static String[] getRegistryList(String folder) {
        String prefix = folder + "/";
        ArrayList<String> names = new ArrayList<String>();
        synchronized (REGISTRY) {
            for (String key : REGISTRY.tailMap(prefix).keySet()) {
                if (!key.regionMatches(true, 0, prefix, 0, prefix.length())) {
                    break;
                }
                String name = key.substring(prefix.length()).split("/")[0];
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * sets a key and, as JANOS does, posts a registry changed message (type 64) naming the key
     */
    public static void setRegistryString(String key, String value) {
        synchronized (REGISTRY) {
            REGISTRY.put(key, value);
        }
        SystemMsg msg = new SystemMsg();
        msg.type = 64;
        msg.msg = key.getBytes();
        MessagePump.deliver(msg, null);
    }

    public static int getInputStates() {
        return InputStates;
    }

    public static int getOutputStates() {
        return OutputStates;
    }

    /**
     * plays the device: bit 0 is input 1
     */
    public static void setInputStates(int states) {
        InputStates = states;
    }

    /**
     * plays the device: bit 0 is output 1
     */
    public static void setOutputStates(int states) {
        OutputStates = states;
    }
}
