/*
 * Measures elapsed wall-clock time in milliseconds. For each split it records the time since the
 * previous split, the time since start and a comment, in three parallel arrays. The constructor
 * starts timing at once, start() resets, split() appends, stop() fixes the total, and toString()
 * prints each split in seconds followed by the total.
 */
package com.dallelor.janoslib.debug;

import com.dallelor.system.ArrayUtils;

public final class Stopwatch {


    private final String _name;
    private int _splitCount = 0;
    private long[] _splitTimes = null;
    private long[] _totalTimes = null;
    private String[] _comments = null;
    private long _startTime;
    private long _lastSplit;
    private long _totalDuration;


    public Stopwatch(String name) {
        this(name, 16);
    }

    /**
     * Capacity is only the initial size; it must be positive because split() grows the arrays by
     * doubling, and doubling zero stays zero.
     */
    public Stopwatch(String name, int capacity) {
        _name = name;
        System.out.println("initializing " + name + " stopwatch with capacity of " + capacity);
        _splitTimes = new long[capacity];
        _totalTimes = new long[capacity];
        _comments = new String[capacity];
        start();
    }

    public void start() {
        _totalDuration = 0l;
        // Old entries are not erased; resetting the count lets later splits overwrite them.
        _splitCount = 0;
        _startTime = System.currentTimeMillis();
        _lastSplit = _startTime;
    }

    /**
     * Moves the split reference to now without recording anything, so time before this call is
     * left out of the next split.
     */
    public void updateSplit() {
        _lastSplit = System.currentTimeMillis();
    }

    public long split() {
        return split("");
    }

    public long split(String comment) {
        final long now = System.currentTimeMillis();
        final long splitElapsed = now - _lastSplit;
        final long totalElapsed = now - _startTime;

        // Each array has its own check, but all three share _splitCount, so they grow together,
        // e.g. from 16 to 32 on the 17th split.
        if (_splitTimes.length == _splitCount) {
            System.out.println("grow stopwatch split times");
            long[] splitTimes = new long[_splitTimes.length * 2];
            ArrayUtils.arraycopy(_splitTimes, 0, splitTimes, 0, _splitTimes.length);
            _splitTimes = splitTimes;
        }
        _splitTimes[_splitCount] = splitElapsed;
        _lastSplit = now;

        if (_totalTimes.length == _splitCount) {
            System.out.println("grow stopwatch total times");
            long[] totalTimes = new long[_totalTimes.length * 2];
            ArrayUtils.arraycopy(_totalTimes, 0, totalTimes, 0, _totalTimes.length);
            _totalTimes = totalTimes;
        }
        _totalTimes[_splitCount] = totalElapsed;

        if (_comments.length == _splitCount) {
            System.out.println("grow stopwatch comments");
            String[] comments = new String[_comments.length * 2];
            ArrayUtils.arraycopy(_comments, 0, comments, 0, _comments.length);
            _comments = comments;
        }
        _comments[_splitCount++] = comment;

        return splitElapsed;
    }

    public void stop() {
        _totalDuration = System.currentTimeMillis() - _startTime;
    }

    public long getTotalDuration() {
        return _totalDuration;
    }

    @Override
    public String toString() {
        // A stopwatch not yet stopped is stopped here, fixing the total at the first toString();
        // later calls reuse that total.
        if (0 == _totalDuration) {
            stop();
        }

        StringBuilder sb = new StringBuilder("stopwatch: " + _name);

        for (int splitIndex = 0; splitIndex < _splitCount; splitIndex++) {
            final long splitTime = _splitTimes[splitIndex];
            final long totalTime = _totalTimes[splitIndex];
            final String comment = _comments[splitIndex];
            // Times print in seconds with three decimals, e.g. a 1500 ms split shows as 1.500.
            final String s = String.format("\r\n  split %d: %.3f   %.3f   %s", (splitIndex + 1), (splitTime / 1000.0), (totalTime / 1000.0), comment);

            sb.append(s);
        }
        sb.append(String.format("\r\n total duration: %.3f", (_totalDuration / 1000.0)));

        return sb.toString();
    }
}
