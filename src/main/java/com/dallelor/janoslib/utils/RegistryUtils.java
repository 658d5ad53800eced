package com.dallelor.janoslib.utils;

import com.dallelor.system.JANOS;

/**
 * reads a registry key; a key that has no value gets the default written into the registry
 */
public class RegistryUtils {

    public static int getRegistryKey(String key, int defaultValue) {
        getRegistryKey(key, String.valueOf(defaultValue));
        return JANOS.getRegistryInt(key, defaultValue);
    }

    public static String getRegistryKey(String key, String defaultValue) {
        String value = JANOS.getRegistryString(key, null);
        if (null == value) {
            JANOS.setRegistryString(key, defaultValue);
            value = defaultValue;
        }
        return value;
    }
}
