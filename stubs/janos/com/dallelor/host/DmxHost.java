package com.dallelor.host;

import com.dallelor.dmx.DmxMain;
import com.dallelor.system.JANOS;
import com.dallelor.system.MessagePump;
import com.dallelor.system.SystemMsg;

import java.io.ByteArrayOutputStream;

/**
 * Host example: plays the part of JANOS around Dmx. It starts DmxMain in this JVM, then carries out
 * its arguments in order, each one of:
 *   TYPE:TEXT  posts a message; for 112 TEXT is "NAME COMMAND", wrapped as the JNIOR protocol server
 *              does (source 127.0.0.1 and a port, then the name and the command, each as a length
 *              byte and its bytes)
 *   KEY=VALUE  sets a registry key, which posts the type-64 message
 *   inN, outN  pulses input or output N
 * It prints every message the program posts and ends a few seconds after the last step.
 */
public class DmxHost {

    public static void main(String[] args) throws Exception {
        final MessagePump pump = new MessagePump();
        pump.open();
        start(new Runnable() {
            public void run() {
                try {
                    for (;;) {
                        SystemMsg msg = pump.getMessage();
                        System.out.println("<- " + msg.type + ": " + new String(msg.msg));
                        pump.postMessage(msg);
                    }
                } catch (InterruptedException ex) {
                    // the host ends
                }
            }
        });
        start(new Runnable() {
            public void run() {
                DmxMain.main(new String[0]);
            }
        });
        Thread.sleep(2000);

        for (String step : args) {
            System.out.println("-> " + step);
            if (step.matches("\\d+:.*")) {
                int colon = step.indexOf(':');
                SystemMsg msg = new SystemMsg();
                msg.type = Integer.parseInt(step.substring(0, colon));
                msg.msg = step.substring(colon + 1).getBytes();
                if (112 == msg.type) {
                    msg.msg = wrapCustomCommand(step.substring(colon + 1));
                }
                pump.postMessage(msg);
            } else if (step.matches("(in|out)\\d+")) {
                boolean input = step.startsWith("in");
                int bit = 1 << (Integer.parseInt(step.substring(input ? 2 : 3)) - 1);
                setStates(input, bit, true);
                Thread.sleep(100);
                setStates(input, bit, false);
            } else {
                int equals = step.indexOf('=');
                JANOS.setRegistryString(step.substring(0, equals), step.substring(equals + 1));
            }
            Thread.sleep(500);
        }
        Thread.sleep(3000);
        System.exit(0);
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private static void setStates(boolean input, int bit, boolean on) {
        int states = input ? JANOS.getInputStates() : JANOS.getOutputStates();
        states = on ? states | bit : states & ~bit;
        if (input) {
            JANOS.setInputStates(states);
        } else {
            JANOS.setOutputStates(states);
        }
    }

    /**
     * "NAME COMMAND" as the JNIOR protocol server posts a custom command
     */
    private static byte[] wrapCustomCommand(String text) {
        int space = text.indexOf(' ');
        byte[] name = text.substring(0, space).getBytes();
        byte[] command = text.substring(space + 1).getBytes();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[]{127, 0, 0, 1, (byte) (9200 >> 8), (byte) 9200}, 0, 6);
        bytes.write(name.length);
        bytes.write(name, 0, name.length);
        bytes.write(command.length);
        bytes.write(command, 0, command.length);
        return bytes.toByteArray();
    }
}
