/*
 * Polls a 32 bit state word every 10 ms on a daemon thread and, for each bit changed since the
 * last poll, sends every listener in order an event with the channel number and new state.
 */
package com.dallelor.janoslib.iolog;

import com.dallelor.system.JANOS;

import java.util.Vector;

/**
 * watches the controller's digital inputs on its own thread and hands each change to the listeners
 */
public class DigitalInputsIoLogMonitor implements Runnable {
    private final Vector<IoChannelLogListener> _listeners = new Vector<IoChannelLogListener>();

    public void addIoChannelLogEventListener(IoChannelLogListener listener) {
        _listeners.addElement(listener);
    }

    public void start() {
        Thread thread = new Thread(this, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The outputs monitor overrides this to watch the output states instead.
     */
    protected int getStates() {
        return JANOS.getInputStates();
    }

    @Override
    public void run() {
        int states = getStates();
        for (;;) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                return;
            }
            int newStates = getStates();
            int changed = states ^ newStates;
            states = newStates;
            // Bit 0 is channel 1, and the unsigned shift ends the loop after the highest changed
            // bit. Example: 0101 to 0110 gives changed 0011, so channel 1 goes off and channel 2
            // goes on.
            for (int channel = 1; 0 != changed; channel++, changed >>>= 1) {
                if (0 != (changed & 1)) {
                    IoChannelEvent ioEvent = new IoChannelEvent(channel, 0 != (newStates & (1 << (channel - 1))));
                    for (int i = 0; i < _listeners.size(); i++) {
                        _listeners.elementAt(i).onIoChannelEvent(ioEvent);
                    }
                }
            }
        }
    }
}
