package com.dallelor.system;

/**
 * Stand-in for the JANOS runtime's array helpers. Shorts are read and written big-endian.
 */
public class ArrayUtils {

    public static boolean arrayComp(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        for (int i = 0; i < length; i++) {
            if (a[aOffset + i] != b[bOffset + i]) {
                return false;
            }
        }
        return true;
    }

    public static void arraycopy(Object src, int srcOffset, Object dst, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    public static short getShort(byte[] bytes, int offset) {
        return (short) ((bytes[offset] << 8) | (bytes[offset + 1] & 0xff));
    }

    public static void setShort(byte[] bytes, int offset, short value) {
        bytes[offset] = (byte) (value >> 8);
        bytes[offset + 1] = (byte) value;
    }

    public static short swapEndian(short value) {
        return Short.reverseBytes(value);
    }

    public static int swapEndian(int value) {
        return Integer.reverseBytes(value);
    }
}
