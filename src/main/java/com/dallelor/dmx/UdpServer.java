/*
 * Receives UDP datagrams on a port from a thread of its own and passes each one, with the socket,
 * to the single listener set on it, so a failing listener costs only that datagram.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.net.NullClient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * receives datagrams on its own thread and hands each to the listener
 */
public class UdpServer implements Runnable
{
  private final int _port;
  private UdpConnectionListener _listener;

  public UdpServer(int port)
  {
    _port = port;
  }

  public void setListener(UdpConnectionListener listener)
  {
    _listener = listener;
  }

  public void start()
  {
    new Thread(this, "UdpServer").start();
  }

  @Override
  public void run()
  {
    // The socket stays open for the whole receive loop and is closed when a receive error ends it.
    try (DatagramSocket datagramSocket = new DatagramSocket(_port)) {
      AppLog.info("udp server listening on port " + _port);
      while (true) {
        // A fresh 1024 byte buffer each time lets the listener keep the packet, and a longer
        // datagram is cut to 1024 bytes.
        DatagramPacket udpPacket = new DatagramPacket(new byte[1024], 1024);
        datagramSocket.receive(udpPacket);
        try {
          _listener.processMessage(NullClient.getInstance(), datagramSocket, udpPacket);
        }
        catch (Exception ex) {
          // a datagram the listener rejects is dropped
          AppLog.error("dropped datagram from " + udpPacket.getSocketAddress() + ": " + ex.getMessage());
        }
      }
    }
    catch (IOException ex) {
      AppLog.error("udp server stopped", ex);
    }
  }
}
