/*
 * Callback for a received UDP datagram, given the client, the socket it arrived on and the packet.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.net.IClient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public interface UdpConnectionListener
{

  void processMessage(IClient udpClient, DatagramSocket clientSocket, DatagramPacket receivePacket);
  
}
