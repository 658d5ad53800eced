package com.dallelor.janoslib.utils;

public class HexUtils {

    /**
     * 16 bytes a line: the offset, the bytes in hex and as text
     */
    public static String hexDump(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int offset = 0; offset < bytes.length; offset += 16) {
            StringBuilder text = new StringBuilder();
            sb.append(String.format("%04X:", offset));
            for (int i = offset; i < offset + 16; i++) {
                if (i < bytes.length) {
                    sb.append(String.format(" %02X", bytes[i]));
                    text.append(' ' <= bytes[i] && 127 > bytes[i] ? (char) bytes[i] : '.');
                } else {
                    sb.append("   ");
                }
            }
            sb.append("  ").append(text).append("\r\n");
        }
        return sb.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * a 16 digit hex string as a long, the top bit may be set
     */
    public static long parseHexAsLong(String hex) {
        return Long.parseUnsignedLong(hex.trim(), 16);
    }
}
