package com.dallelor.janoslib.text;

/**
 * a date format pattern, such as "hh:mm:ss.fff"
 */
public class QuickDateFormat {
    private final String _pattern;

    /**
     * The pattern is kept as given; null is not checked.
     */
    public QuickDateFormat(String pattern) {
        _pattern = pattern;
    }
}
