/*
 * Holds a release's version, its date and an ordered list of notes.
 */
package com.dallelor.janoslib.system;

import java.util.ArrayList;

/**
 * a release of an application and its notes
 */
public class ReleaseInfo {
    private final String _version;
    private final String _date;
    private final ArrayList<String> _notes = new ArrayList<String>();

    public ReleaseInfo(String version, String date) {
        _version = version;
        _date = date;
    }

    /**
     * Returns this so that notes can be chained on one new instance.
     */
    public ReleaseInfo addNote(String note) {
        _notes.add(note);
        return this;
    }
}
