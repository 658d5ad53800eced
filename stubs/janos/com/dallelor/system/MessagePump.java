package com.dallelor.system;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Stand-in for the JANOS message pump. In this JVM a posted message reaches every other open pump
 * once; posting back a message taken from a pump (passing it on) adds no new copy.
 */
public class MessagePump {
    private static final ArrayList<MessagePump> OPEN_PUMPS = new ArrayList<MessagePump>();

    private final LinkedList<SystemMsg> _messages = new LinkedList<SystemMsg>();

    public void open() {
        synchronized (OPEN_PUMPS) {
            OPEN_PUMPS.add(this);
        }
    }

    public SystemMsg getMessage() throws InterruptedException {
        return getMessage(-1);
    }

    /**
     * waits for the next message of the given type, the messages of other types are passed on
     */
    public SystemMsg getMessage(int type) throws InterruptedException {
        synchronized (_messages) {
            for (;;) {
                while (_messages.isEmpty()) {
                    _messages.wait();
                }
                SystemMsg msg = _messages.removeFirst();
                if (-1 == type || type == msg.type) {
                    return msg;
                }
            }
        }
    }

    public void postMessage(SystemMsg msg) {
        deliver(msg, this);
    }

    static void deliver(SystemMsg msg, MessagePump from) {
        synchronized (OPEN_PUMPS) {
            if (msg._delivered) {
                return;
            }
            msg._delivered = true;
            for (MessagePump pump : OPEN_PUMPS) {
                if (pump != from) {
                    synchronized (pump._messages) {
                        pump._messages.addLast(msg);
                        pump._messages.notifyAll();
                    }
                }
            }
        }
    }
}
