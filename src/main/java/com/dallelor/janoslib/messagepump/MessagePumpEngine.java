/*
 * Opens the system message pump, then on a daemon thread takes each message, gives it to every
 * registered listener in order and posts it back to the pump. A listener added later sees only the
 * messages taken after it was added.
 */
package com.dallelor.janoslib.messagepump;

import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.system.MessagePump;
import com.dallelor.system.SystemMsg;

import java.util.Vector;

/**
 * opens the application's message pump and hands every message to every listener on its own
 * thread, then passes the message on
 */
public class MessagePumpEngine implements Runnable {
    private static final MessagePump MESSAGE_PUMP = new MessagePump();
    private static final Vector<MessagePumpListener> LISTENERS = new Vector<MessagePumpListener>();

    public static void addListener(MessagePumpListener listener) {
        LISTENERS.addElement(listener);
    }

    public static void start() {
        // The pump is opened before the reading thread starts taking messages.
        MESSAGE_PUMP.open();
        Thread thread = new Thread(new MessagePumpEngine(), "MessagePumpEngine");
        thread.setDaemon(true);
        thread.start();
    }

    public static void postMessage(SystemMsg systemMsg) {
        MESSAGE_PUMP.postMessage(systemMsg);
    }

    @Override
    public void run() {
        for (;;) {
            try {
                SystemMsg systemMsg = MESSAGE_PUMP.getMessage();
                for (int i = 0; i < LISTENERS.size(); i++) {
                    try {
                        LISTENERS.elementAt(i).messageReceived(systemMsg);
                    } catch (Exception ex) {
                        AppLog.error("message pump listener failed", ex);
                    }
                }
                MESSAGE_PUMP.postMessage(systemMsg);
            } catch (InterruptedException ex) {
                // An interrupt reported by getMessage ends the thread.
                return;
            }
        }
    }
}
