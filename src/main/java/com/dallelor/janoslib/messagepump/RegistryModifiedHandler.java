/*
 * Watches the message pump for registry change messages and passes each changed key, as text, to
 * every listener in order.
 */
package com.dallelor.janoslib.messagepump;

import com.dallelor.system.SystemMsg;

import java.util.Vector;

/**
 * hands the registry changed messages (type 64) to its listeners as the key that changed
 */
public class RegistryModifiedHandler implements MessagePumpListener {
    private static final Vector<RegistryModifiedListener> LISTENERS = new Vector<RegistryModifiedListener>();

    static {
        // The handler registers itself when the class loads, so calling addListener is enough to
        // begin receiving keys.
        MessagePumpEngine.addListener(new RegistryModifiedHandler());
    }

    public static void addListener(RegistryModifiedListener listener) {
        LISTENERS.addElement(listener);
    }

    @Override
    public void messageReceived(SystemMsg systemMsg) {
        if (64 == systemMsg.type) {
            // Decoded with the platform default charset.
            String registryKey = new String(systemMsg.msg);
            for (int i = 0; i < LISTENERS.size(); i++) {
                LISTENERS.elementAt(i).registryModifiedEvent(registryKey);
            }
        }
    }
}
