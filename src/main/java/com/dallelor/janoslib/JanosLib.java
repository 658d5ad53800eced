/*
 * Exposes the library's version and build time as strings derived from two constants.
 */
package com.dallelor.janoslib;

public class JanosLib {
    // version and build time of the library; marker characters are stripped when read
    private static final String VERSION = "24.1./*//*/3342";
    private static final String BUILD_TIME = "build-time:06/25/24 09:22 EDT";

    /**
     * Copies VERSION character by character, skipping every '+', '/' and '*'.
     */
    public static String getVersion() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < VERSION.length(); i++) {
            char c = VERSION.charAt(i);
            if (c != '+' && c != '/' && c != '*') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String getBuildTime() {
        // Returns the text after the first colon; with no colon indexOf gives -1, so the whole
        // string is returned.
        int colonIndex = BUILD_TIME.indexOf(":");
        return BUILD_TIME.substring(colonIndex + 1);
    }
}
