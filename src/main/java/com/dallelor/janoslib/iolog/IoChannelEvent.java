package com.dallelor.janoslib.iolog;

/**
 * a change of one input or output: its channel, counted from 1, and its new state
 */
public class IoChannelEvent {
    public final int Channel;
    public final boolean State;

    public IoChannelEvent(int channel, boolean state) {
        Channel = channel;
        State = state;
    }
}
