package com.dallelor.sensor;

/**
 * Stand-in for the JNIOR's 1-wire sensor port to the external modules (F9 dimmer, FD 10 V module).
 * No module is attached here: it prints each select and each data block in hex, so what a module
 * would receive can be read.
 */
public class SensorPort {
    public void open() {
    }

    public void close() {
    }

    public void reset() {
        System.out.println("sensor port reset");
    }

    public void select(long address) {
        System.out.println(String.format("sensor port select %016X", address));
    }

    public void data(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder("sensor port data");
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format(" %02X", bytes[i]));
        }
        System.out.println(sb);
    }
}
