/*
 * Carries the socket of one accepted TCP connection to the listener.
 */
package com.dallelor.janoslib.net.tcp;

import java.net.Socket;

public class TcpServerEvent {
    private final Socket _socket;

    public TcpServerEvent(Socket socket) {
        _socket = socket;
    }

    public Socket getSocket() {
        return _socket;
    }
}
