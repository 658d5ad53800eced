/*
 * String helpers: escape decoding to bytes, a literal split that keeps empty parts, and literal
 * replacement.
 */
package com.dallelor.janoslib.utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class StringUtils {

    /**
     * the bytes of a string whose escapes \r \n \t \\ and \xHH are unescaped
     */
    public static byte[] getEscapedBytes(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ('\\' == c && i + 1 < s.length()) {
                c = s.charAt(++i);
                // Any other escaped character, such as \\ or \q, stands for itself, and a lone
                // backslash at the end is written as it is.
                switch (c) {
                    case 'r': c = '\r'; break;
                    case 'n': c = '\n'; break;
                    case 't': c = '\t'; break;
                    case 'x':
                        // The two characters after x are read as hex, so \x41 gives the byte 0x41,
                        // and fewer than two hex digits throws.
                        c = (char) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                        i += 2;
                        break;
                }
            }
            // Only the low 8 bits of each character are written.
            bytes.write(c);
        }
        return bytes.toByteArray();
    }

    /**
     * splits a string at each delimiter, keeping empty parts
     */
    public static String[] split(String s, String delimiter) {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        // Example: split("a,,b,", ",") gives a, an empty part, b and another empty part.
        for (int pos = s.indexOf(delimiter); -1 != pos; pos = s.indexOf(delimiter, start)) {
            parts.add(s.substring(start, pos));
            start = pos + delimiter.length();
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String replaceAll(String s, String find, String replacement) {
        return s.replace(find, replacement);
    }
}
