/*
 * Listens on a port from a named thread and passes each accepted socket to its listener, and
 * nothing here closes that socket.
 */
package com.dallelor.janoslib.net.tcp;

import com.dallelor.janoslib.logging.AppLog;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * listens on a port on its own thread and hands each connection to its listener
 */
public class TcpServer implements Runnable {
    private final String _name;
    private final int _port;
    private TcpServerListener _listener;

    public TcpServer(String name, int port) {
        _name = name;
        _port = port;
    }

    public void setTcpServerListener(TcpServerListener listener) {
        _listener = listener;
    }

    public void start() {
        new Thread(this, _name).start();
    }

    @Override
    public void run() {
        try (ServerSocket serverSocket = new ServerSocket(_port)) {
            AppLog.info(String.format("%s listening on port %d", _name, _port));
            for (;;) {
                // The listener runs on this accept thread, so no new connection is accepted until
                // it returns, and it must be set before start.
                _listener.clientConnected(new TcpServerEvent(serverSocket.accept()));
            }
        } catch (IOException ex) {
            // Any accept error stops the server.
            AppLog.error(_name + " stopped", ex);
        }
    }
}
