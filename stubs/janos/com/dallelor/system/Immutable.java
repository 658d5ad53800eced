package com.dallelor.system;

import java.util.Hashtable;

/**
 * Stand-in for JANOS immutable arrays, which survive an application restart: kept in memory for
 * the life of this JVM.
 */
public class Immutable {
    private static final Hashtable<String, byte[]> BYTE_ARRAYS = new Hashtable<String, byte[]>();

    public static byte[] getByteArray(String name) {
        return BYTE_ARRAYS.get(name);
    }

    public static byte[] createByteArray(String name, int size) {
        byte[] bytes = new byte[size];
        BYTE_ARRAYS.put(name, bytes);
        return bytes;
    }
}
