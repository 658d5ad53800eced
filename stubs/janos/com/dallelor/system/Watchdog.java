package com.dallelor.system;

/**
 * Stand-in for the JANOS application watchdog. There is no controller to reboot here, so it only
 * keeps what it is told.
 */
public class Watchdog {
    private final String _name;
    private int _action;
    private int _duration;
    private boolean _active = false;
    private long _lastRefresh;

    public Watchdog(String name) {
        _name = name;
    }

    public void setAction(int action) {
        _action = action;
    }

    public void setDuration(int duration) {
        _duration = duration;
    }

    public void activate() {
        _active = true;
        refresh();
    }

    public void refresh() {
        _lastRefresh = System.currentTimeMillis();
    }
}
