/*
 * Receives each connection a TCP server accepts, on its accept thread.
 */
package com.dallelor.janoslib.net.tcp;

public interface TcpServerListener {
    void clientConnected(TcpServerEvent evt);
}
