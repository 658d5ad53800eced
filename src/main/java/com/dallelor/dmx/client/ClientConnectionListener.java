/*
 * Receives each non-empty message read by a ClientConnection, together with that connection, which
 * can reply through send.
 */
package com.dallelor.dmx.client;

import com.dallelor.janoslib.net.IClient;

public interface ClientConnectionListener {
  public void processMessage(IClient client, String message);
}
